package com.daltanor.phonecooler.utils;

import java.util.ArrayList;

/**
 * Array helpers for values that travel through Parcels.
 */
public class ParcelableUtil {
    public static ArrayList<Integer> toIntArrayList(int[] values) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int value : values) list.add(value);
        return list;
    }
}
