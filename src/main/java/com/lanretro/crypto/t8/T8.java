package com.lanretro.crypto.t8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import static java.lang.System.arraycopy;

/**
 * Encoder/decoder for T8 messages. Instances are not thread safe.
 */
public class T8 implements Cloneable {
    /**
     * The element buffer has 512 bytes. The tail starts at 144, so 368 tail bytes fit inside, and
     * the mfp spans 144 - 128 = 16 bytes.
     */
    public static final int MAX_TAIL_LEN = 512 - Element.tail.getOffset();
    public static final int MFP_LEN = Element.tail.getOffset() - Element.mfp.getOffset();

    public static String defaultParserClass = null;
    public static String defaultScramblerClass = null;

    static {
        setDefaultParser(T8_StandardParser.class.getName());
        setDefaultScrambler(T8_StandardScrambler.class.getName());
        ChkAlgorithm.CRC32.setClass(T8_CRC32.class.getName());
    }

    public static void setDefaultParser(String parserClass) {
        try {
            Class c = Class.forName(parserClass);
            // This check lets the constructor's cast to T8_Parser succeed.
            if (!T8_Parser.class.isAssignableFrom(c)) {
                throw new RuntimeException(parserClass + " is not a subclass of com.lanretro.crypto.t8.T8_Parser");
            }
            synchronized (com.lanretro.crypto.t8.T8.class) {defaultParserClass = parserClass;}
        }
        catch(ClassNotFoundException e) {
            throw new RuntimeException("can't set default parser: " + parserClass + " Message:" + e);
        }
    }
    public static void setDefaultScrambler(String scramblerClass) {
        try {
            Class c = Class.forName(scramblerClass);
            if (!T8_Scrambler.class.isAssignableFrom(c)) {
                throw new RuntimeException(scramblerClass + " is not a subclass of com.lanretro.crypto.t8.T8_Scrambler");
            }
            synchronized (com.lanretro.crypto.t8.T8.class) {defaultScramblerClass = scramblerClass;}
        }
        catch(ClassNotFoundException e) {
            throw new RuntimeException("can't set default scrambler: " + scramblerClass + " Message:" + e);
        }
    }

    public byte[] buffer;       // buffer for elements
    public int matchLength;    // number of consumed bytes
    public byte[] tailBytes;    // buffer for tail bytes
    public int tailLength;     // number of tail bytes to follow
    public T8_Parser parser;
    public T8_Scrambler scrambler;
    public int checkLength;    // element length
    public BaseDesc checkBase = null;
    public Token token;        // token data wich is returned by the parser
    public int [] factors;     // array of factors for factored boolean scrambling (FBS)

    /**
     * Constructs a T8-object w/o any checksum algorithm set. This constructor
     * uses the {@link T8_Parser parser} class name set by {@link #setDefaultParser(java.lang.String)}
     * and the {@link T8_Scrambler scrambler} class name set by {@link #setDefaultScrambler(java.lang.String)}.
     */
    public T8() {
        this(defaultParserClass, defaultScramblerClass);
    }

    /**
     * Constructs a T8-object w/o any checksum algorithm set, but with the given
     * {@link T8_Parser parser} class name. This constructor uses the {@link T8_Scrambler scrambler}
     * class name set by {@link #setDefaultScrambler(java.lang.String)}.
     *
     * @param parserClass class name of a class implementation of {@link T8_Parser}
     */
    public T8(String parserClass) {
        this(parserClass, defaultScramblerClass);
    }

    /**
     * Constructs a T8-object w/o any checksum algorithm set, but with given
     * {@link T8_Parser parser} an {@link T8_Scrambler scrambler} class names.
     *
     * @param parserClass class name of a class implementation of {@link T8_Parser}
     * @param scramblerClass class name of a class implementation of {@link T8_Scrambler}
     */
    public T8(String parserClass, String scramblerClass) {
        // Synchronizing on the class pairs with the setters, which write the default names under
        // the same lock. A null name, as before any default has been set, makes Class.forName
        // throw, and this ends in the same RuntimeException.
        synchronized (com.lanretro.crypto.t8.T8.class) {
            try {
                parser = (T8_Parser) Class.forName(parserClass).newInstance();
            }
            catch(Exception e) {
                throw new RuntimeException("can't instantiate parser: " + parserClass);
            }
            try {
                scrambler = (T8_Scrambler) Class.forName(scramblerClass).newInstance();
            }
            catch(Exception e) {
                throw new RuntimeException("can't instantiate scrambler: " + scramblerClass);
            }
        }
        buffer = new byte[512];
        // Seven factors, all 1; setFactors insists on this count.
        factors = new int[7];
        java.util.Arrays.fill(factors,1);
        token = new Token();
        init();
    }

    /**
     * computes a hash over len bytes of data starting at offset
     *
     * @return the calculated hash
     */
    public final int hashBytes(byte[] data, int offset, int len) {
        // Bytes enter as signed values, so bytes above 0x7F hash as negative numbers. The
        // arithmetic wraps in 32 bits, and len 0 yields 0.
        int hash = 0;

        while(--len >= 0) {
            int t = data[offset++];
            hash = hash + t + hash;
            hash = t * 3 + hash / 3 + hash;
            hash -= hash >> 3 & t << 3;
        }
        return hash;
    }

    /**
     * writes little endian integer data into the buffer at position off
     */
    public final void writeInt(int off, int val) {
        // Little endian: 0x12345678 is stored as 78 56 34 12.
        buffer[off++] = (byte) (val);
        buffer[off++] = (byte) (val >>>  8);
        buffer[off++] = (byte) (val >>> 16);
        buffer[off++] = (byte) (val >>> 24);
    }

    /**
     * converts four bytes in the buffer within range, starting at off, to an integer
     *
     * @param off the start index of the four bytes to read
     * @return the 32 bit integer value built from the four bytes
     */
    public final int readInt(int off) {
        // The masks strip the sign extension of each byte, so bytes FF 00 00 00 read as 255 and FF
        // FF FF FF as -1.
        return         (buffer[off++] & (int)0xff)
                | ((buffer[off++]  << 8) & (int)0xff00)
                | ((buffer[off++] << 16) & (int)0xff0000)
                | ((buffer[off++] << 24) & (int)0xff << 24);
    }

    /*
        computes the checksum over the element buffer and the tail with the given algorithm
        and stores it in the chk element
     */
    public final int computeChecksum(ChkAlgorithm algorithm) {
        try {
            // The method is invoked with a null receiver and its result is cast to Integer, so
            // calc_chksum must be static and return int.
            Method m = algorithm.getMethod();
            int chk = -1;
            int len;
            // The chk element is set to -1 before hashing, so the checksum never depends on
            // whatever chk held before; encode and check therefore hash the same bytes for the
            // same data.
            writeInt(Element.chk.getOffset(), chk);
            // A tail longer than MAX_TAIL_LEN (368 bytes) does not fit behind the elements. It is
            // hashed on its own, and only its length and checksum are hashed with the elements: 8
            // bytes at the tail offset, 152 bytes in all.
            if (tailLength > MAX_TAIL_LEN) {
                chk = ((Integer)m.invoke(null, tailBytes, tailLength)).intValue();
                writeInt(Element.tail.getOffset(), tailLength);
                writeInt(Element.tail.getOffset()+4, chk);
                len = Element.tail.getOffset() + 8;
            }
            else {
                if (tailBytes != null) {
                    // This leaves the tail copied into the element buffer, so the hash covers
                    // elements, mfp and tail: 144 + tailLength bytes.
                    arraycopy(tailBytes, 0, buffer, Element.tail.getOffset(), tailLength);
                }
                len = Element.tail.getOffset()+tailLength;
            }
            chk = ((Integer)m.invoke(null, buffer, len)).intValue();
            writeInt(Element.chk.getOffset(), chk);
            return chk;
        }
        catch(IllegalAccessException e) {
            throw new RuntimeException("invalid/unitialised ChkAlgorithm. Message:" + e);
        }
        catch(InvocationTargetException e) {
            throw new RuntimeException("invalid/unitialised ChkAlgorithm. Message:" + e);
        }
    }

    /**
     * encodes the buffer of element data with the given format into a T8
     * text message.
     * <p/>
     * On error the error code is stored in the <code>token</code> object.
     *
     * @param format message format specifier
     * @param checkType checksum algorithm of the message to be built
     *
     * @return a string object of the T8 message or null on error
     */
    public String encode(String format, ChkAlgorithm checkType) {
        token.setPhase(Token.Phase.ENCODE);
        if (format == null || checkType == null) {
            token.setType(Token.Type.ERR_INVARG);
            token.setOffset(-1);
            return null;
        }

        int checksum = 0;

        checkBase = null;

        // The check element must be read first because scrambling needs the check element.
        // This loop determines the check element in the format container and prepares the seed for scrambling.
        // parser maps the format into tokens
        for(int pos = 0; parser.getToken(format, pos, token) && token.getType() != Token.Type.EOT; pos += token.getSize()) {
            if (token.getType() == Token.Type.ELM && token.getElement() == Element.chk) {
                checkBase = token.getBase();
                checkLength = token.getLength();
                // With None, the chk value already in the buffer is encoded unchanged.
                if (checkType == ChkAlgorithm.None) {
                    checksum = readInt(Element.chk.getOffset());
                }
                else {
                    checksum = computeChecksum(checkType);
                }
            }
        }

        // return if there was an error on tokenizing the format
        if (token.getType().isError()) return null;

        // setup scrambler with information from the check element
        if (checkBase == null) {
            checkBase = BaseDesc._16;
            checkLength = checkBase.getMaxLen();
            scrambler.initSeed();
        }
        else {
            // The checksum is taken as unsigned and reduced modulo mod+1, and decode reduces the
            // decoded chk value the same way. For example, checksum -1 is 4294967295; with mod+1 =
            // 1000 the seed is 295.
            long mod = checkBase.getMod(checkLength - 1);
            scrambler.initSeed((int)((checksum & 0xffffffffL) % (mod+1)), checkBase.getMSB(checkLength - 1));
        }

        // This loop encodes the buffer of elements into the output string;
        // pos is the current position in the format container
        matchLength = 0;
        byte[] buf = new byte[MFP_LEN];
        StringBuffer str = new StringBuffer();
        for(int pos = 0; parser.getToken(format, pos, token) && token.getType() != Token.Type.EOT; pos += token.getSize()) {
            int val;

            // This loop takes one seed step per token plus one per further literal character. The
            // descrambling loop in decode takes exactly the same steps, so a change here must be
            // mirrored there.
            scrambler.updateSeed();

            // encode present data value with its base into string and update src postion
            BaseDesc b = token.getBase();
            int len = token.getLength();
            if (token.getType() == Token.Type.LIT) {
                str.append(format.substring(pos, pos + len));
                // The first character's step was taken above the branch; each remaining character
                // adds one, so a literal of n characters advances the seed n times.
                len--;
                while(--len >= 0) scrambler.updateSeed();
            }
            else if (token.getType() == Token.Type.ELM) {
                val = readInt(token.getElement().getOffset());
                // chk itself is never scrambled because its value seeds the scrambler, and decode
                // needs it before it can descramble anything.
                if(token.getElement() != Element.chk) {
                    if (token.getFlags().isScrambled()) {
                        val = scrambler.scramble(val, b, len, true);
                    }
                    else {
                        // Unscrambled values still advance the seed, so every scrambled element
                        // that follows depends on them.
                        scrambler.updateSeed(val);
                    }
                    // FBS after scrambling
                    if (token.getFlags().isFBSed()) {
                        val = scrambler.fbs(val, factors, b, len);
                    }
                }
                // buf holds only MFP_LEN (16) bytes and is shared by element digits and the mfp,
                // so an element's length must stay within 16 digits.
                b.itob(buf, 0, len, val);
                for(int i = 0; i < len; ++i) str.append((char)buf[i]);
                // The check digit is the least significant digit of hashBytes over the encoded
                // digits and follows them directly; decode recomputes it from the received digits.
                if(token.getFlags().isChecked()) str.append(b.lsd(hashBytes(buf,0,len)));
            }
            else if (token.getType() == Token.Type.MFP) {
                copyMfp(buf);
                if (token.getFlags().isScrambled()) scrambler.scramble_mfp(buf, 0, false);
                for(int i = 0; i < MFP_LEN; ++i) str.append((char) buf[i]);
            }
        }
        // compose tail
        matchLength = str.length();
        for(int i = 0; i < tailLength; ++i) str.append((char)tailBytes[i]);

        return str.toString();
    }

    /**
     * Returns the value of the given {@link Element}. If the requested
     * {@link Element} isn't supported, it returns -1.
     *
     * @return the element value or -1 if the element isn't supported
     */
    public int getElement(Element elm) {
        final int offset = elm.getOffset();
        // Only the 32 int elements vid..z (offsets 0 to 124) are readable; mfp and tail give -1,
        // which is also the value of a cleared element.
        if (offset < Element.vid.offset || offset > Element.z.offset) return -1;
        return readInt(elm.getOffset());
    }


    public boolean getElementCheck(String format, Element element) {
        if (format == null || element == null) return false;

        // Returns the first match. Like the two lookups below, it overwrites token and with it any
        // error recorded by the last encode or decode.
        for(int i = 0;parser.getToken(format, i, token) && token.getType() != Token.Type.EOT; i += token.getSize()) {
            if (token.getType() == Token.Type.ELM && token.getElement() == element) return token.getFlags().isChecked();
        }
        return false;
    }

    public BaseDesc getElementClass(String format, Element element) {
        if (format == null || element == null) return null;

        for(int i = 0;parser.getToken(format, i, token) && token.getType() != Token.Type.EOT; i += token.getSize()) {
            if (token.getType() == Token.Type.ELM && token.getElement() == element) return token.getBase();
        }
        return null;
    }

    public int getElementLength(String format, Element element) {
        if (format == null || element == null) return 0;

        for(int i = 0;parser.getToken(format, i, token) && token.getType() != Token.Type.EOT; i += token.getSize()) {
            if (token.getType() == Token.Type.ELM && token.getElement() == element) return token.getLength();
        }
        return 0;
    }

    /**
     * Both branches return copies; int elements give null.
     */
    public byte[] getBytes(Element element) {
        if (element == Element.mfp) {
            byte[] bytes = new byte[MFP_LEN];
            copyMfp(bytes);
            return bytes;
        }
        else if (element == Element.tail) {
            byte[] bytes = new byte[tailLength];
            if (tailBytes != null) arraycopy(tailBytes, 0, bytes, 0, bytes.length);
            return bytes;
        }
        return null;
    }

    /**
     * No length check here; data must hold at least MFP_LEN bytes.
     */
    public final byte[] copyMfp(byte[] data) {
        arraycopy(buffer, Element.mfp.getOffset(), data, 0, MFP_LEN);
        return data;
    }

    /**
     * Copies the mfp bytes into the given array.
     *
     * @param data target array of at least {@link #MFP_LEN} bytes
     * @return the given array
     */
    public byte[] getMFP(byte[] data) {
        if (data.length < MFP_LEN) throw new RuntimeException("invalid length: < " + MFP_LEN);
        copyMfp(data);
        return data;
    }


    /**
     * Computes the number of message bytes which the format string matches, check digits included.
     * This function may be used to check the message before decoding to prevent mismatch mistakes.
     *
     * @param format the format string
     * @return number of bytes matched by the format, or 0 if the format is null
     */
    public int getMatchLength(String format) {
        if (format == null) return 0;

        int len = 0;
        for(int pos = 0; parser.getToken(format, pos, token) && token.getType() != Token.Type.EOT; pos += token.getSize()) {
            // Check digits count as one extra byte per checked token.
            len += token.getLength();
            // includes check digit?
            if (token.getFlags().isChecked()) ++len;
        }
        return len;
    }

    /**
     * This is -1 after init until an encode or decode sets it.
     */
    public int getMatchLength() {
        return matchLength;
    }

    /**
     * Gets the length of the tail data which decoding the message yields
     *
     * @return the length of the tail data
     */
    public int getTailLength() {
        return tailLength;
    }

    /**
     * Gets the spec of the base of the check element which the last encode or decode operation used.
     *
     * @return the spec of the check element base
     */
    public int getCheckClass() {
        // checkBase is null after construction or init until encode or decode sets it, so calling
        // this earlier throws NullPointerException.
        return checkBase.getSpec();
    }

    /**
     * Gets the length in digits which the last encode or decode operation has set for the check element.
     *
     * @return length of the check element, or 0 after initialisation.
     */
    public int getCheckLength() {
        return checkLength;
    }

    /**
     * Checks if the element data buffer matches the checksum with respect to algorithm chkType.
     *
     * @param chkType checksum algorithm to compute the checksum
     * @return true on match, false on mismatch or none checksum base.
     */
    public boolean check(ChkAlgorithm chkType) {
        // Returns false before any encode or decode, since init leaves checkBase null.
        if( chkType == ChkAlgorithm.None || checkBase == null) return false;

        // Both values are reduced modulo mod because the message carries only checkLength digits
        // of chk. computeChecksum overwrites chk with the full checksum and copies the tail into
        // the buffer, so after a call chk no longer holds the decoded value.
        long mod = checkBase.getMod(checkLength - 1) + 1;
        long chk1 = (readInt(Element.chk.getOffset()) & 0xffffffffL) % mod;
        long chk2 = (computeChecksum(chkType) & 0xffffffffL) % mod;

        return chk1 == chk2;
    }

    /**
     * initializes the object for reusing. The element buffer is filled with
     * -1, the tail is dropped and the match and check lengths are reset.
     */
    public void init() {
        matchLength = -1;
        checkBase = null;
        tailLength = 0;
        checkLength = 0;
        // -1 in every byte makes each int element read as -1, the same cleared state that
        // clrElement writes.
        Arrays.fill(buffer, (byte) -1);
        tailBytes = null;
    }

    /**
     * Creates a clone of itself: copies all data to new buffer objects.
     *
     * @return cloned object
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Fresh copies are swapped in so that Object.clone puts them into the clone, then the
        // originals are restored. parser, scrambler, token and checkBase stay shared between both
        // objects, so the original and the clone must not be used concurrently. The copied tail
        // keeps the full capacity of the tail buffer.
        byte[] data = buffer;
        buffer = new byte[data.length];
        arraycopy(data, 0, buffer, 0, data.length);

        byte[] tail = tailBytes;
        if (tail != null) {
            tailBytes = new byte[tail.length];
            arraycopy(tail, 0, tailBytes, 0, tail.length);
        }
        int[] f = factors;
        factors = new int[f.length];
        arraycopy(f, 0, factors, 0, f.length);

        Object clone = super.clone();

        buffer = data;
        tailBytes = tail;
        factors = f;

        return clone;
    }

/**
     * Sets the bytes of the mfp or tail element from the given data.
     *
     * @param element the mfp or tail element
     * @param data the source bytes
     * @param size the amount from the beginning of the data to consider
     * @return true if successful, otherwise false on illegal arguments or if the given element is not part of this class.
     */
    public boolean setBytes(Element element, byte[] data, int size) {
        if (size > data.length) return false;

        // The mfp is accepted only with exactly MFP_LEN bytes; the tail takes any size up to
        // data.length.
        if (element == Element.mfp && size == MFP_LEN) {
            arraycopy(data, 0, buffer, element.getOffset(), MFP_LEN);

            return true;
        }
        else if (element == Element.tail) {
            setTail(data, 0, size);

            return true;
        }
        return false;
    }

    public final void setTail(byte[] tail, int offset, int len) {
        // drop the tail buffer if the new tail is larger or would occupy less than half of it
        if (tailBytes != null && (len > tailBytes.length || len < tailBytes.length >> 1)) {
            tailBytes = null;
            tailLength = 0;
        }
        // a zero length only resets the tail length value
        // If there's no buffer yet, we allocate the exact size for the tail
        if (len != 0) {
            if (tailBytes == null) tailBytes = new byte[len];
            arraycopy(tail, offset, tailBytes, 0, len);
        }
        tailLength = len;
    }

    /**
     * Sets the given element with the given value.
     *
     * @param element element to use for the value
     * @param value value to set into the element
     */
    public void setElement(Element element, int value) {
        final int offset = element.getOffset();
        // mfp and tail are ignored silently; use setBytes for them.
        if (offset < Element.vid.offset || offset > Element.z.offset) return;
        writeInt(element.getOffset(), value);
    }

    /**
     * sets array of factors for factored boolean scrambling
     *
     * @param factors array of factors
     */
    public void setFactors(int[] factors) {
        // Exactly seven factors are required. They are copied, so the caller's array is not
        // retained.
        if (factors.length != this.factors.length) throw new RuntimeException("invalid number of factors: " + factors.length + " != " + this.factors.length);
        arraycopy(factors,0, this.factors, 0, factors.length);
    }

    /**
     * clears the given element
     */
    public void clrElement(Element elm) {
        final int offset = elm.getOffset();
        if (offset < Element.vid.offset || offset > Element.z.offset) return;
        writeInt(elm.getOffset(), -1);
    }

    /**
     * clears the bytes of the mfp or tail element
     */
    public void clrBytes(Element element) {
        if (element == Element.mfp) {
            Arrays.fill(buffer, Element.mfp.getOffset(), Element.mfp.getOffset()+MFP_LEN, (byte) -1);
        }
        else if (element == Element.tail) {
            // This clears the whole tail region of the 512-byte buffer, including a short tail
            // copied there by computeChecksum.
            Arrays.fill(buffer, Element.tail.getOffset(), 512, (byte) -1);
            tailBytes = null;
            tailLength = 0;
        }
    }
    /**
     * resets factors
     */
    public void clrFactors() {
        // Restores the constructor default of 1 for every factor.
        Arrays.fill(factors,1);
    }

    /**
     * decodes a T8 message into the element buffer.
     *
     * @param format the format for the encoding
     * @param buffer the bytes of a T8 message containing the encoded element data
     *
     * @return true on success, else false in error case
     */
    public boolean decode(String format, byte[] buffer)  {
        // init fills the element buffer with -1, so elements missing from the format read as -1
        // afterwards.
        init();
        token.setPhase(Token.Phase.DECODE);
        if (format == null || buffer == null) {
            token.setType(Token.Type.ERR_INVARG);
            token.setOffset(-1);
            return false;
        }

        checkBase = null;

        // parser maps the format into tokens
        int srcOff = 0;
        for(int pos = 0;parser.getToken(format, pos, token) && token.getType() != Token.Type.EOT; pos += token.getSize()) {
            BaseDesc b;
            int len;

            // are remaining buffer bytes enough?
            if (srcOff + token.getLength() > buffer.length) {
                // error, not enough bytes in buffer
                token.setType(Token.Type.ERR_DECLEN);
                token.setOffset(srcOff);
                return false;
            }

            if (token.getType() == Token.Type.LIT) {
                // literal encountered: verify it

                // literals are separators or characters not in a base
                // they must match the format!
                len = token.getLength();
                int formatPos = pos;
                while(--len >= 0) {
                    // token data not equal to sequence of input data
                    if (buffer[srcOff++] != format.charAt(formatPos++)) {
                        // errror, literal mismatches
                        token.setType(Token.Type.ERR_LITMIS);
                        token.setOffset(srcOff-1);
                        return false;
                    }
                }
            }
            else if (token.getType() == Token.Type.ELM) {
                // decode current chunk of data

                b = token.getBase();
                len = token.getLength();

                // check the input bytes
                for(int i = srcOff, cnt = len; --cnt >= 0;)
                    if (!b.chk(buffer[i++])) {
                        // non base digit in element
                        token.setType(Token.Type.ERR_INVCHR);
                        token.setOffset(i-1);
                        return false;
                    }

                // decode buffer bytes into itoa
                int itoa = b.btoi(buffer, srcOff, len);
                writeInt(token.getElement().getOffset(), itoa);
                srcOff += len;

                // test the check digit and move srcOffset accordingly
                if (token.getFlags().isChecked()) {
                    // The hash is taken over the raw input digits, matching what encode appended.
                    if (srcOff >= buffer.length || b.lsd(hashBytes(buffer, srcOff - len, len)) != buffer[srcOff]) {
                        // error, digits mismatch
                        token.setType(Token.Type.ERR_DGTMIS);
                        token.setOffset(srcOff);
                        return false;
                    }
                    srcOff++;
                }
                // has the chk-element been scanned
                if (token.getElement() == Element.chk) {
                    checkBase = b;
                    checkLength = len;
                }
            }
            else if (token.getType() == Token.Type.MFP) {
                // copy the mfp bytes

                for(int i = 0; i < MFP_LEN; ++i) {
                    byte val = buffer[srcOff++];

                    // mfp bytes must be base-36 characters; they are stored as received, not
                    // converted, and descrambled only in the second pass.
                    if (!Base36.chk(val)) {
                        // invalid character in mfp
                        token.setType(Token.Type.ERR_INVMFP);
                        token.setOffset(srcOff-1);
                        return false;
                    }
                    // this.buffer is the element buffer. The unqualified buffer in this method is
                    // the input message, while readInt and writeInt always work on the field.
                    this.buffer[Element.mfp.getOffset() + i] = val;
                }
            }
        }
        // error on parsing the format string, return
        if (token.getType().isError()) return false;

        // determine the tail
        // srcOff indicates the tail position in the input
        matchLength = srcOff;
        setTail(buffer, srcOff, buffer.length - srcOff);

        // setup scrambler with information from the check element
        if (checkBase == null) {
            checkBase = BaseDesc._16;
            checkLength = checkBase.getMaxLen();
            scrambler.initSeed();
        }
        else {
            long mod = checkBase.getMod(checkLength - 1);
            int chk = readInt(Element.chk.getOffset());
            scrambler.initSeed((int) ((chk & 0xffffffffL) % (mod+1)), checkBase.getMSB(checkLength - 1));
        }

        // descramble the decoded elements
        for(int pos = 0; parser.getToken(format, pos, token) && token.getType() != Token.Type.EOT; pos += token.getSize()) {
            scrambler.updateSeed();

            int val;

            // As in encode, a literal of n characters advances the seed n times in all.
            if (token.getType() == Token.Type.LIT) {
                // advance the seed for each further literal character
                int len = token.getLength() - 1;

                while(--len >= 0) scrambler.updateSeed();
            }
            else if (token.getType() == Token.Type.ELM) {
                if (token.getElement() != Element.chk) {

                    BaseDesc b = token.getBase();
                    int len = token.getLength();

                    val = readInt(token.getElement().getOffset());

                    // factored boolean descrambling
                    if(token.getFlags().isFBSed())
                        val = scrambler.fbs(val, factors, b, len);

                    if (token.getFlags().isScrambled()) {
                        val = scrambler.scramble(val, b, len, false);
                    }
                    else {
                        scrambler.updateSeed(val);
                    }
                    writeInt(token.getElement().getOffset(), val);
                }
            }
            else if (token.getType() == Token.Type.MFP) {
                // descramble the mfp bytes
                if (token.getFlags().isScrambled()) scrambler.scramble_mfp(this.buffer, Element.mfp.getOffset(), true);
            }
        }

        return true;
    }

    /**
     * token data which is filled by the parser
     */
    public static final class Token {
        /**
         * A single Token is reused for every parse step and holds the outcome of the last
         * operation, errors included.
         */
        public Type type = Type.EOT;
        public Phase phase = Phase.NIL;
        public int length = 0;
        public int size = 0;
        public int offset = 0;
        public BaseDesc base = null;
        public EncFlags flags = EncFlags.NONE;
        public Element element = null;

        public BaseDesc getBase() {
            return base;
        }

        public Element getElement() {
            return element;
        }

        public EncFlags getFlags() {
            return flags;
        }

        public int getLength() {
            return length;
        }

        public int getOffset() {
            return offset;
        }

        public Phase getPhase() {
            return phase;
        }

        public int getSize() {
            return size;
        }

        public Type getType() {
            return type;
        }

        public void setBase(BaseDesc base) {
            this.base = base;
        }

        public void setElement(Element element) {
            this.element = element;
        }

        public void setFlags(EncFlags flags) {
            this.flags = flags;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPhase(Phase phase) {
            this.phase = phase;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public static final class Phase {
            public static final Phase NIL = new Phase();
            public static final Phase ENCODE = new Phase();
            public static final Phase DECODE = new Phase();
        }

        public static final class Type {
            public static final Type EOT = new Type(0);
            public static final Type LIT = new Type(1);
            public static final Type ELM = new Type(2);
            public static final Type MFP = new Type(3);
            /**
             * ERR and ERR_INVARG share code 1024 but are distinct objects; types are compared by
             * identity everywhere except isError, which compares codes.
             */
            public static final Type ERR = new Type(1024);
            public static final Type ERR_INVARG = new Type(1024);
            public static final Type ERR_DECLEN = new Type(1025);
            public static final Type ERR_ENCLEN = new Type(1026);
            public static final Type ERR_LITMIS = new Type(1027);
            public static final Type ERR_ELMLEN = new Type(1028);
            public static final Type ERR_INVELM = new Type(1029);
            public static final Type ERR_INVCHR = new Type(1030);
            public static final Type ERR_DGTMIS = new Type(1031);
            public static final Type ERR_INVMFP = new Type(1032);
            public static final Type ERR_CHKMIS = new Type(1033);
            public int code;

            public Type(int code) {
                this.code = code;
            }

            // all codes from ERR upwards denote errors
            public boolean isError() {
                return code >= ERR.code;
            }
        }
    }

    /**
     * encoding flags: bit 0 check digit, bit 1 scrambling, bit 2 factored boolean scrambling
     */
    public static final class EncFlags {
        public static final EncFlags NONE = new EncFlags(0);
        public static final EncFlags CHK = new EncFlags(1);
        public static final EncFlags SCR = new EncFlags(2);
        public static final EncFlags CHK_SCR = new EncFlags(3);
        public static final EncFlags FBS = new EncFlags(4);
        public static final EncFlags CHK_FBS = new EncFlags(5);
        public static final EncFlags SCR_FBS = new EncFlags(6);
        public static final EncFlags CHK_SCR_FBS = new EncFlags(7);
        public int bits;

        public EncFlags(int bits) {
            this.bits = bits;
        }

        public EncFlags add(EncFlags flags) {
            int current = bits;
            // The shared constants are returned so that flags can be compared by identity; any
            // combination outside 1 to 7 yields NONE.
            switch (flags.bits | current) {
                case 1:
                    return CHK;
                case 2:
                    return SCR;
                case 3:
                    return CHK_SCR;
                case 4:
                    return FBS;
                case 5:
                    return CHK_FBS;
                case 6:
                    return SCR_FBS;
                case 7:
                    return CHK_SCR_FBS;
                default:
                    return NONE;
            }
        }

        public boolean isChecked() {
            return (bits & 1) != 0;
        }

        public boolean isFBSed() {
            return (bits & 4) != 0;
        }

        public boolean isScrambled() {
            return (bits & 2) != 0;
        }
    }

    /**
     * elements of a t8 message with their offsets in the element buffer
     */
    public static final class Element {
        /**
         * Each int element takes 4 bytes: vid..z fill offsets 0 to 127, mfp takes 128 to 143, and
         * the tail region runs from 144 to 511.
         */
        public static final Element vid = new Element(0);
        public static final Element pid = new Element(4);
        public static final Element sid = new Element(8);
        public static final Element blk = new Element(12);
        public static final Element uid = new Element(16);
        public static final Element chk = new Element(20);
        public static final Element a = new Element(24);
        public static final Element b = new Element(28);
        public static final Element c = new Element(32);
        public static final Element d = new Element(36);
        public static final Element e = new Element(40);
        public static final Element f = new Element(44);
        public static final Element g = new Element(48);
        public static final Element h = new Element(52);
        public static final Element i = new Element(56);
        public static final Element j = new Element(60);
        public static final Element k = new Element(64);
        public static final Element l = new Element(68);
        public static final Element m = new Element(72);
        public static final Element n = new Element(76);
        public static final Element o = new Element(80);
        public static final Element p = new Element(84);
        public static final Element q = new Element(88);
        public static final Element r = new Element(92);
        public static final Element s = new Element(96);
        public static final Element t = new Element(100);
        public static final Element u = new Element(104);
        public static final Element v = new Element(108);
        public static final Element w = new Element(112);
        public static final Element x = new Element(116);
        public static final Element y = new Element(120);
        public static final Element z = new Element(124);
        public static final Element mfp = new Element(128);
        public static final Element tail = new Element(144);
        public final int offset;

        public Element(int offset) {
            this.offset = offset;
        }

        public final int getOffset() {
            return offset;
        }
    }

    /**
     * checksum algorithm backed by the calc_chksum method of a {@link T8_Checksum} subclass
     */
    public static final class ChkAlgorithm {
        /**
         * None keeps a null method; encode never computes a checksum with it, and check returns
         * false for it.
         */
        public static final ChkAlgorithm None = new ChkAlgorithm();
        public static final ChkAlgorithm CRC16 = new ChkAlgorithm();
        public static final ChkAlgorithm CRC32 = new ChkAlgorithm();
        public static final ChkAlgorithm SYMC32 = new ChkAlgorithm();
        public Method method = null;

        public final Method getMethod() {
            synchronized (this) {
                return method;
            }
        }

        public final void setClass(String className) {
            try {
                Class<T8_Checksum> checksumClass = T8_Checksum.class;
                Class cls = Class.forName(className);
                if (!checksumClass.isAssignableFrom(cls)) {
                    throw new RuntimeException(className + " is not a subclass of T8_Checksum");
                }
                Class[] paramTypes = {byte[].class, int.class};
                synchronized (this) {
                    // getDeclaredMethod finds only methods declared by cls itself, not inherited
                    // ones. The lock pairs with getMethod because the algorithm constants are
                    // shared by all instances.
                    method = cls.getDeclaredMethod("calc_chksum", paramTypes);
                }
            }
            catch(ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            catch(NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
