package app.strings;

public class StringTable {
    private static final String[] glyphs = {"" };
    private static final String[] indexes = {"",""};
    private static final String[] offsets = {"" };

    public static String decode(int stringIndex) {
        int offsetBlock = stringIndex / 0x1000;
        int offsetPos = stringIndex % 0x1000;
        int toffsetBlock = (stringIndex + 1) / 0x1000;
        int toffsetPos = (stringIndex + 1) % 0x1000;

        String offsets1 = offsets[offsetBlock];
        String offsets2 = offsets[toffsetBlock];

        // each offset is stored as two chars: low 16 bits, then high 16 bits
        int idx1 = offsets1.charAt(offsetPos * 2) & 0xFFFF | (offsets1.charAt(offsetPos * 2 + 1) & 0xFFFF) << 16;
        int idx2 = offsets2.charAt(toffsetPos * 2) & 0xFFFF | (offsets2.charAt(toffsetPos * 2 + 1) & 0xFFFF) << 16;

        int len = idx2 - idx1;
        char charArr[] = new char[len];
        for (int i=0; i < len; i++){
            int index = idx1 + i, iBlock = index / 0x2000, iPos = index % 0x2000;
            index = (int)indexes[iBlock].charAt(iPos) & 0xFFFF;
            int gBlock = index / 0x2000, gPos = index % 0x2000;
            charArr[i] = glyphs[gBlock].charAt(gPos);
        }

        return new String(charArr);
    }
}
