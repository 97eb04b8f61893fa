/*
 * Holds one typed custom value read from a CustomAttribute XML element, and fills a name-keyed map
 * with such values. parseAttributes reads the element through the CustomAttribute styleable, picks
 * up a name plus the last typed value it sees and its type code, and builds an instance whose
 * constructor routes that value into a field through setValue. Only the field picked by the type
 * code carries meaning; the others keep their defaults.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;

public final class CustomAttribute {

    /**
     * Type code, such as the 1 to 7 passed by parseAttributes; setValue maps it through
     * EnumOrdinals.ordinalOf to choose the field.
     */
    public final int type;

    public int intValue;

    public float floatValue;

    public int colorValue;

    public String stringValue;

    public boolean booleanValue;

    public CustomAttribute(String name, int type, Object multiType) {
        this.type = type;
        setValue(multiType);
    }

    /**
     * Copies only prev's type and then stores the new value, so none of prev's values carry over.
     */
    public CustomAttribute(CustomAttribute prev, Object multiType) {
        this.type = prev.type;
        setValue(multiType);
    }

    public final void setValue(Object value) {
        // Each cast unboxes the Object, so a value whose boxed type does not match the chosen
        // field throws ClassCastException; ordinals 2 and 3 share colorValue, 1 and 6 share
        // floatValue, and an ordinal outside 0 to 6 stores nothing.
        switch (EnumOrdinals.ordinalOf(type)) {
            case 0:
                this.intValue = (int) value;
                break;
            case 1:
                this.floatValue = (float) value;
                break;
            case 2:
                this.colorValue = (int) value;
                break;
            case 3:
                this.colorValue = (int) value;
                break;
            case 4:
                this.stringValue = (String) value;
                break;
            case 5:
                this.booleanValue = (boolean) value;
                break;
            case 6:
                this.floatValue = (float) value;
                break;
        }
    }


    public static void parseAttributes(Context context, XmlResourceParser parser, HashMap attrMap) {
        AttributeSet attributeSet = Xml.asAttributeSet(parser);
        // Xml.asAttributeSet reads the element the parser currently sits on, so the parser must be
        // positioned at that start tag.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.CustomAttribute);
        String attrName = null;
        Object value = null;
        int attrType = 0;
        int i = 0;

        // Walking getIndexCount and getIndex visits only the attributes actually set on the
        // element.
        for (int count = typedArray.getIndexCount(); i < count; ++i) {
            int index = typedArray.getIndex(i);
            if (index == StyleableIds.CustomAttribute_attributeName) {
                attrName = typedArray.getString(index);
                if (attrName != null && attrName.length() > 0) {
                    // Upper-cases the first letter, e.g. "alpha" becomes "Alpha"; an empty name
                    // stays empty and is still stored below.
                    attrName = Character.toUpperCase(attrName.charAt(0)) + attrName.substring(1);
                }
            } else if (index == StyleableIds.CustomAttribute_customBoolean) {
                value = typedArray.getBoolean(index, false);
                attrType = 6;
            } else if (index == StyleableIds.CustomAttribute_customColorValue) {
                value = typedArray.getColor(index, 0);
                attrType = 3;
            } else if (index == StyleableIds.CustomAttribute_customColorDrawableValue) {
                value = typedArray.getColor(index, 0);
                attrType = 4;
            } else if (index == StyleableIds.CustomAttribute_customPixelDimension) {
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the dimension read is treated as dp
                // and multiplied by the display density: 10 with density 2 gives 20.
                value = TypedValue.applyDimension(1, typedArray.getDimension(index, 0f), context.getResources().getDisplayMetrics());

                attrType = 7;
            } else if (index == StyleableIds.CustomAttribute_customDimension) {
                value = typedArray.getDimension(index, 0f);
                attrType = 7;
            } else if (index == StyleableIds.CustomAttribute_customFloatValue) {
                value = typedArray.getFloat(index, Float.NaN);
                attrType = 2;
            } else if (index == StyleableIds.CustomAttribute_customIntegerValue) {
                value = typedArray.getInteger(index, -1);
                attrType = 1;
            } else if (index == StyleableIds.CustomAttribute_customStringValue) {
                // A null string overwrites any earlier value, and the attribute then is not
                // stored.
                value = typedArray.getString(index);
                attrType = 5;
            }
        }

        // A name and a value are both required; with several value attributes on one element, the
        // last one visited wins together with its type code.
        if (attrName != null && value != null) {
            CustomAttribute attribute = new CustomAttribute(attrName, attrType, value);
            attrMap.put(attrName, attribute);
        }

        // Recycled only after every read from it is done, since a recycled TypedArray must not be
        // used again.
        typedArray.recycle();
    }
}
