/*
 * Holds one immutable record of an activity component, an elapsed time and a weight. Equality and
 * hashing use all three fields, so instances can serve as map keys or set members.
 */
package com.mivorio.dev19570.app143270;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * The class used to store one line with the name of an activity, 
 * the time elapsed and a weight adjustment for the activity.
 */
public final class ActivityTimeWeight {
	public final ComponentName activity;
	public final long time;
	public final float weight;
	
	public ActivityTimeWeight(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;				
	}
	
	/**
	 * unflattenFromString returns null for a string without a slash separator, so activity can be
	 * null here; equals and hashCode both handle that case.
	 */
	public ActivityTimeWeight(String activity, long time, float weight) {
		this(ComponentName.unflattenFromString(activity), time, weight);
	}
	
	@Override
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
		ActivityTimeWeight other = (ActivityTimeWeight) obj;
		if (activity == null) {
			if (other.activity != null) {
				return false;
			}
		} else if (!activity.equals(other.activity)) {
			return false;
		}
		if (time != other.time) {
			return false;
		}
		// Comparing raw bit patterns makes NaN equal to NaN and keeps 0.0f distinct from -0.0f,
		// consistent with hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((activity == null) ? 0 : activity.hashCode());
		// Folds the 64-bit time into 32 bits by XORing its high and low halves, the same mixing
		// Long.hashCode uses.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public String toString() {		
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:").append(activity);
		sb.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(weight));
		sb.append("]");
		return sb.toString();
	}

}
