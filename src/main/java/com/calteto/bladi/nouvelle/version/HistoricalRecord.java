/*
 * A value that pairs a component with a time and a weight, built from either a ComponentName or
 * its flattened string. equals and hashCode use the same three fields with the same float bit
 * comparison, so they agree and records can serve as keys in hash collections. toString prints all
 * three fields, with the weight as an exact decimal.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Immutable value of component, time and weight. equals and hashCode both cover all three fields.
 */
public final class HistoricalRecord
{

    public HistoricalRecord(ComponentName activity, long time, float weight)
    {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    public HistoricalRecord(String activityName, long time, float weight)
    {
        // unflattenFromString yields null for a string it cannot parse. A null activity is allowed
        // and equals another null activity.
        this(ComponentName.unflattenFromString(activityName), time, weight);
    }

    /**
     * Two records are equal only when they share the class and their activity, time and weight
     * match. The checks run in that order and stop at the first difference.
     */
    public final boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null)
                equal = false;
            else
            if(getClass() != obj.getClass())
                equal = false;
            else
            {
                // The cast cannot fail, because the classes were compared just above.
                HistoricalRecord other = (HistoricalRecord)obj;
                if(activity == null)
                {
                    if(other.activity != null)
                        return false;
                } else
                if(!activity.equals(other.activity))
                    return false;
                // Weights compare by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f,
                // which matches hashCode.
                if(time != other.time)
                    equal = false;
                else
                if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
                    return false;
            }
        }
        // equal stays true for the same reference, and for records whose fields all match.
        return equal;
    }

    /**
     * Follows the usual 31 multiplier scheme: starting from 1, each field is mixed in as 31 * h +
     * field.
     */
    public final int hashCode()
    {
        int activityHash;
        if(activity == null)
            activityHash = 0;
        else
            activityHash = activity.hashCode();
        // The long is folded by xoring its high and low halves. For example, time 2^32+1 gives
        // (2^32+1)^1 = 2^32, which casts to int 0.
        return (31 * (31 * (31 + activityHash) + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight));
    }

    public final String toString()
    {
        // The text begins "[; activity:", because a separator is appended before the first field.
        StringBuilder builder = new StringBuilder();
        // new BigDecimal(weight) prints the exact binary value. For example, 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("[").append("; activity:").append(activity).append("; time:").append(time).append("; weight:").append(new BigDecimal(weight)).append("]");
        return builder.toString();
    }

    public final ComponentName activity;
    /**
     * The time is in whatever unit the caller used; the class neither checks nor converts it.
     */
    public final long time;
    public final float weight;
}
