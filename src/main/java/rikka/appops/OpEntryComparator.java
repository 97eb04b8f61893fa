/*
 * Orders op entries first by where their icon appears in the first 13 entries of OpSorter.opOrder.
 * Ties are then broken by group label followed by the op value compared as text, with empty and
 * "other" labels pushed to the end.
 */
package rikka.appops;

import android.text.TextUtils;

import java.util.Comparator;

import rikka.appops.app.OpEntryCompat;

public final class OpEntryComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        OpEntryCompat opEntryCompat = (OpEntryCompat) obj;
        OpEntryCompat opEntryCompat2 = (OpEntryCompat) obj2;
        int opIcon = OpIconMap.getOpIcon(opEntryCompat.getOp());
        int opIcon2 = OpIconMap.getOpIcon(opEntryCompat2.getOp());
        int[] iArr = OpSorter.opOrder;
        // An icon not among the 13 entries keeps index -1 and sorts before all listed icons.
        int i = -1;
        int i2 = -1;
        for (int i3 = 0; i3 < 13; i3++) {
            if (iArr[i3] == opIcon) {
                i2 = i3;
                break;
            }
        }
        for (int i4 = 0; i4 < 13; i4++) {
            if (iArr[i4] == opIcon2) {
                i = i4;
                break;
            }
        }
        if (i2 != i) {
            return Integer.compare(i2, i);
        }
        String opGroupLabel = OpIconMap.getOpGroupLabel(opEntryCompat);
        String opGroupLabel2 = OpIconMap.getOpGroupLabel(opEntryCompat2);
        if (TextUtils.isEmpty(opGroupLabel) || opGroupLabel.equals(OpIconMap.otherGroupLabel)) {
            opGroupLabel = "\uffff";
        }
        if (TextUtils.isEmpty(opGroupLabel2) || opGroupLabel2.equals(OpIconMap.otherGroupLabel)) {
            opGroupLabel2 = "\uffff";
        }
        // The op is appended as text and compared character by character, so a label followed by
        // 10 sorts before the same label followed by 9.
        return (opGroupLabel + opEntryCompat.getOp()).compareTo(opGroupLabel2 + opEntryCompat2.getOp());
    }
}
