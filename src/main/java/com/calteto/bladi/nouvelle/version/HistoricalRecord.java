package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Immutable value of component, time and weight. equals and hashCode both cover all three fields.
 */
public final class HistoricalRecord
{

    public HistoricalRecord(ComponentName componentname, long l, float f1)
    {
        activity = componentname;
        time = l;
        weight = f1;
    }

    public HistoricalRecord(String s, long l, float f1)
    {
        // unflattenFromString yields null for a string it cannot parse. A null activity is allowed
        // and equals another null activity.
        this(ComponentName.unflattenFromString(s), l, f1);
    }

    public final boolean equals(Object obj)
    {
        boolean flag1 = true;
        if(this != obj)
        {
            if(obj == null)
                flag1 = false;
            else
            if(getClass() != obj.getClass())
                flag1 = false;
            else
            {
                HistoricalRecord activitytimeweight = (HistoricalRecord)obj;
                if(activity == null)
                {
                    if(activitytimeweight.activity != null)
                        return false;
                } else
                if(!activity.equals(activitytimeweight.activity))
                    return false;
                // Weights compare by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f,
                // which matches hashCode.
                if(time != activitytimeweight.time)
                    flag1 = false;
                else
                if(Float.floatToIntBits(weight) != Float.floatToIntBits(activitytimeweight.weight))
                    return false;
            }
        }
        return flag1;
    }

    public final int hashCode()
    {
        int i;
        if(activity == null)
            i = 0;
        else
            i = activity.hashCode();
        // The long is folded by xoring its high and low halves. For example, time 2^32+1 gives
        // (2^32+1)^1 = 2^32, which casts to int 0.
        return (31 * (31 * (31 + i) + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight));
    }

    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        // new BigDecimal(weight) prints the exact binary value. For example, 0.1f shows as
        // 0.100000001490116119384765625.
        stringbuilder.append("[").append("; activity:").append(activity).append("; time:").append(time).append("; weight:").append(new BigDecimal(weight)).append("]");
        return stringbuilder.toString();
    }

    public final ComponentName activity;
    public final long time;
    public final float weight;
}
