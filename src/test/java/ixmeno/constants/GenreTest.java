/*
 * Checks Genre.tvhGenre: a single code in square brackets, even with spaces around it, maps to its
 * label from any of the sampled blocks, while a list of codes, a bare hex form or a blank string
 * gives an empty string.
 */
package ixmeno.constants;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenreTest {

    @Test
    public void bracketsAndSpacesAreStrippedAndEachBlockHasItsLabels() {
        assertEquals("comedy", Genre.tvhGenre(" [20] "));
        assertEquals("news/current affairs (general)", Genre.tvhGenre("[32]"));
        assertEquals("to 0xE reserved for future use", Genre.tvhGenre("[25]"));
        assertEquals("user defined", Genre.tvhGenre("[175]"));
    }

    @Test
    public void listsAndUnknownCodesGiveNoLabel() {
        assertEquals("", Genre.tvhGenre("[16,20]"));
        assertEquals("", Genre.tvhGenre("0x10"));
        assertEquals("", Genre.tvhGenre(" "));
    }
}
