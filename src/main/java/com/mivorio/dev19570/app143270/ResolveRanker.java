package com.mivorio.dev19570.app143270;

/**
 * The ranking model that owns WeightedResolveInfo entries; only its type is used.
 */
final class ResolveRanker {
}
