/*
 * Holds one media album (bucket id, name, cover path, date added and its images) and supplies a
 * comparator that orders albums by name or by date, ascending or descending.
 */
package com.valrelin.marriagevideomaker.slideshow.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AlbumData {
    public String coverPath;
    public String bucketname;
    public long bucketid;
    public long dateAdded;
    public List<ImageData> listimagebyalbum = new ArrayList<>();

    public AlbumData(long bid, String bnm, String bpath) {
        bucketid = bid;
        bucketname = bnm;
        coverPath = bpath;
    }

    /**
     * The date constants reuse the values 0 and 1 of the name constants, so sortBy and sortOrder
     * are only ever read as zero or non-zero.
     */
    public static final int SORT_BY_NAME_ASC = 0;
    public static final int SORT_BY_NAME_DESC = 1;

    public static final int SORT_BY_DATE_ASC = 0;
    public static final int SORT_BY_DATE_DESC = 1;

    public static class AlbumSortComparator implements Comparator<AlbumData> {
        int sortBy = SORT_BY_NAME_ASC;
        int sortOrder = SORT_BY_DATE_ASC;

        public AlbumSortComparator() {
        }

        public AlbumSortComparator(int sortBy, int sortOrder) {
            this.sortBy = sortBy;
            this.sortOrder = sortOrder;
        }

        // sortBy 0 compares names, any other value compares dates
        @Override
        public int compare(AlbumData data1, AlbumData data2) {
            int result = 0;
            if (sortBy == SORT_BY_NAME_ASC) {
                if (sortOrder == SORT_BY_NAME_ASC) {
                    // Case is folded before comparing, so "apple" sorts before "Banana";
                    // bucketname must be non-null here because toLowerCase is called on it.
                    result = data1.bucketname.toLowerCase().compareTo(data2.bucketname.toLowerCase());

                } else {
                    // Swapping the operands reverses the order: with sortOrder 1,
                    // "banana".compareTo("apple") is positive, so apple follows banana.
                    result = data2.bucketname.toLowerCase().compareTo(data1.bucketname.toLowerCase());
                }
            } else {
                if (sortOrder == SORT_BY_NAME_ASC) {
                    // The difference of the dates is narrowed to int; dateAdded 100 against 250
                    // yields -150, which places the older album first.
                    result = (int) (data1.dateAdded - data2.dateAdded);
                } else {
                    result = (int) (data2.dateAdded - data1.dateAdded);
                }
            }

            return result;


        }
    }


}
