package ixmeno.dgmedia;

/**
 * Four identical exchange sorts, one per selector's sFile type, since the nested types share no
 * common supertype here.
 */
public class Sorter {

    /**
     * Sorts in place by label, ignoring case. O(n^2) compares; not stable, so equal labels may
     * change relative order. Empty or one-element arrays pass through unchanged; a null element or
     * label throws.
     */
    public void sort(MediaSelector.sFile[] input) {
        // sort alphabetically
        MediaSelector.sFile tmp;
        int i, j;

        for (i = 0; i < (input.length) - 1; i++) {
            for (j = i + 1; j < (input.length); j++) {
                // Swap only when strictly greater, so labels that differ only in case are never
                // swapped.
                if ( input[i].label.compareToIgnoreCase( input[j].label ) > 0) {
                    tmp = input[i];
                    input[i] = input[j];
                    input[j] = tmp;
                }
            }
        }
    }

    public void sort(MediaSelectorLocal.sFile[] input) {
        // sort alphabetically
        MediaSelectorLocal.sFile tmp;
        int i, j;

        for (i = 0; i < (input.length) - 1; i++) {
            for (j = i + 1; j < (input.length); j++) {
                if ( input[i].label.compareToIgnoreCase( input[j].label ) > 0) {
                    tmp = input[i];
                    input[i] = input[j];
                    input[j] = tmp;
                }
            }
        }
    }

    public void sort(MediaSelectorTv.sFile[] input) {
        // sort alphabetically
        MediaSelectorTv.sFile tmp;
        int i, j;

        for (i = 0; i < (input.length) - 1; i++) {
            for (j = i + 1; j < (input.length); j++) {
                if ( input[i].label.compareToIgnoreCase( input[j].label ) > 0) {
                    tmp = input[i];
                    input[i] = input[j];
                    input[j] = tmp;
                }
            }
        }
    }

    public void sort(MediaSelectorTvRec.sFile[] input) {
        // sort alphabetically
        MediaSelectorTvRec.sFile tmp;
        int i, j;

        for (i = 0; i < (input.length) - 1; i++) {
            for (j = i + 1; j < (input.length); j++) {
                if ( input[i].label.compareToIgnoreCase( input[j].label ) > 0) {
                    tmp = input[i];
                    input[i] = input[j];
                    input[j] = tmp;
                }
            }
        }
    }
    
}
