/*
 * Pairs a ResolveInfo with a float weight and orders instances by weight, highest first.
 * compareTo, equals and hashCode look only at the weight, so entries for different ResolveInfo
 * values with equal weights are equal and share a hash code.
 */
package com.mivorio.dev19570.app143270;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

    final ResolveRanker parent;
    public final ResolveInfo resolveInfo;
    public float weight;

    public WeightedResolveInfo(ResolveRanker resolver, ResolveInfo info) {
        this.parent = resolver;
        this.resolveInfo = info;
    }

    public int compareTo(Object another) {
        // For non-negative weights the raw bit patterns grow with the value, so subtracting this
        // from another sorts descending: comparing 1.0 with 2.0 gives a positive result, placing
        // 2.0 first.
        return Float.floatToIntBits(((WeightedResolveInfo) another).weight) - Float.floatToIntBits(this.weight);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and 0.0 different from -0.0.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((WeightedResolveInfo) obj).weight)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the exact binary value of the weight, so 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
