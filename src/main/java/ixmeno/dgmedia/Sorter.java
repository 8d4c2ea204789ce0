/*
 * Reorders an sFile array in place so that labels run in ascending order, ignoring case.
 */
package ixmeno.dgmedia;

/**
 * Exchange sort for MediaSelector's sFile type.
 */
public class Sorter {

    public void sort(MediaSelector.sFile[] input) {
        // sort alphabetically
        MediaSelector.sFile tmp;
        int i, j;

        for (i = 0; i < (input.length) - 1; i++) {
            for (j = i + 1; j < (input.length); j++) {
                // After each outer pass, position i holds the smallest remaining label; equal
                // labels are never swapped.
                if ( input[i].label.compareToIgnoreCase( input[j].label ) > 0) {
                    tmp = input[i];
                    input[i] = input[j];
                    input[j] = tmp;
                }
            }
        }
    }
    
}
