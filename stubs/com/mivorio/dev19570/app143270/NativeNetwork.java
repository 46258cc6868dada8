// Stand-in for the outside AdZerk banner type in AdNetworkChain (network switched off); never built or called.
package com.mivorio.dev19570.app143270;

final class NativeNetwork {
}
