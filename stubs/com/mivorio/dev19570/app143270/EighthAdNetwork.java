// Stand-in for the outside ad SDK type of the switched-off network in AdFallbackManager slot 8; never built or called.
package com.mivorio.dev19570.app143270;

final class EighthAdNetwork {
}
