/*
 * Orders web list entries by their serial numbers read as integers, so "10" sorts after "9".
 */
package com.dralerex.meecast.communication;

import com.dralerex.meecast.client.WebModel;

import java.util.Comparator;

class NumericOrderComparator implements Comparator<WebModel> {

    final WebListTask outer;

    NumericOrderComparator(WebListTask task) {
        outer = task;

    }

    @Override
    public int compare(WebModel f1, WebModel f2) {

        // Throws NumberFormatException for a blank or non-integer serial, which aborts the whole
        // sort.
        Integer fv1 = Integer.valueOf(f1.getSerialNum().trim());

        Integer fv2 = Integer.valueOf(f2.getSerialNum().trim());

        return fv1.compareTo(fv2);
    }
}
