/*
 * Checks that KeyMapper.reset picks the layout: layout 3 turns raw code -21 into -6, while layout
 * 0 returns it unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {

    @Test
    public void resetPicksTheLayoutWhoseRawCodesAreTranslated() {
        KeyMapper.reset(3);
        assertEquals("layout 3's left soft key", -6, KeyMapper.mapKey(-21));
        KeyMapper.reset(0);
        assertEquals(-21, KeyMapper.mapKey(-21));
    }
}
