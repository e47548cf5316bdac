package com.lanretro.crypto.t8;

import com.lanretro.crypto.t8.T8.Element;
import com.lanretro.crypto.t8.T8.EncFlags;
import com.lanretro.crypto.t8.T8.Token;

public class T8_StandardParser extends T8_Parser {
    /*
     * Lookup the base specifier.
     */
    public final BaseDesc lookupBase(char ch) {
        switch (ch) {
            case '#':
                return BaseDesc._10;
            case '@':
                return BaseDesc._26;
            case '$':
                return BaseDesc._34;
            case '%':
                return BaseDesc._16;
            case '^':
                return BaseDesc._36;
            case '&':
                return BaseDesc._24;
            case '~':
                return BaseDesc._64;
        }
        return null;
    }

    /*
     * Lookup the flags.
     */
    public final EncFlags lookupFlags(char ch) {
        switch (ch) {
            case '-':
                return EncFlags.SCR;
            case '.':
                return EncFlags.CHK;
            case '/':
                return EncFlags.CHK_SCR;
            case '*':
                return EncFlags.CHK_SCR_FBS;
            case '+':
                return EncFlags.SCR_FBS;
        }
        return EncFlags.NONE;
    }

    @Override
    public boolean getToken(String input, int offset, Token token) {
        token.setType(Token.Type.EOT);
        token.setOffset(offset);
        token.setSize(0);
        token.setLength(0);
        EncFlags flags = EncFlags.NONE;
        token.setFlags(flags);
        token.setBase(null);
        token.setElement(null);
        int pos = offset;
        if (pos < input.length()) {
            BaseDesc base;
            int tmp;
            char ch;
            int len;
            ch = input.charAt(pos++);
            base = lookupBase(ch);
            if (base != null) {
                // base-specified element
                if (pos < input.length()) {
                    tmp = input.charAt(pos++);
                    if (tmp >= '0' && tmp <= '9' &&
                            (len = (tmp - '0') + 1) <= base.getMaxLen()) {
                        for (; pos < input.length(); ++pos) {
                            EncFlags tmps;
                            ch = input.charAt(pos);
                            tmps = lookupFlags(ch);
                            if (tmps == EncFlags.NONE) {
                                ++pos;
                                break;
                            }
                            flags = flags.add(tmps);
                        }
                        Element elem = null;
                        switch (ch) {
                            case 'B':
                                elem = Element.blk;
                                break;
                            case 'C':
                                elem = Element.chk;
                                break;
                            case 'I':
                                elem = Element.uid;
                                break;
                            case 'P':
                                elem = Element.pid;
                                break;
                            case 'S':
                                elem = Element.sid;
                                break;
                            case 'V':
                                elem = Element.vid;
                                break;
                            case 'a':
                                elem = Element.a;
                                break;
                            case 'b':
                                elem = Element.b;
                                break;
                            case 'c':
                                elem = Element.c;
                                break;
                            case 'd':
                                elem = Element.d;
                                break;
                            case 'e':
                                elem = Element.e;
                                break;
                            case 'f':
                                elem = Element.f;
                                break;
                            case 'g':
                                elem = Element.g;
                                break;
                            case 'h':
                                elem = Element.h;
                                break;
                            case 'i':
                                elem = Element.i;
                                break;
                            case 'j':
                                elem = Element.j;
                                break;
                            case 'k':
                                elem = Element.k;
                                break;
                            case 'l':
                                elem = Element.l;
                                break;
                            case 'm':
                                elem = Element.m;
                                break;
                            case 'n':
                                elem = Element.n;
                                break;
                            case 'o':
                                elem = Element.o;
                                break;
                            case 'p':
                                elem = Element.p;
                                break;
                            case 'q':
                                elem = Element.q;
                                break;
                            case 'r':
                                elem = Element.r;
                                break;
                            case 's':
                                elem = Element.s;
                                break;
                            case 't':
                                elem = Element.t;
                                break;
                            case 'u':
                                elem = Element.u;
                                break;
                            case 'v':
                                elem = Element.v;
                                break;
                            case 'w':
                                elem = Element.w;
                                break;
                            case 'x':
                                elem = Element.x;
                                break;
                            case 'y':
                                elem = Element.y;
                                break;
                            case 'z':
                                elem = Element.z;
                                break;
                        }
                        if (elem != null) {
                            token.setType(Token.Type.ELM);
                            token.setBase(base);
                            token.setLength(len);
                            token.setFlags(flags);
                            token.setElement(elem);
                        }
                        else {
                            token.setType(Token.Type.ERR_INVELM);
                            token.setOffset(offset + 2);
                        }
                    }
                    else {
                        token.setType(Token.Type.ERR_ELMLEN);
                        token.setOffset(pos - 1);
                    }
                }
                else {
                    token.setType(Token.Type.ERR_ELMLEN);
                    token.setOffset(pos);
                }
            }
            else {
                // special element
                switch (ch) {
                    case '!':
                        // MFP
                        if (pos < input.length()) {
                            EncFlags tmps;
                            ch = input.charAt(pos++);
                            if (ch != 'f') {
                                tmps = lookupFlags(ch);
                                if (tmps == EncFlags.NONE) {
                                    token.setType(Token.Type.ERR_INVELM);
                                    break;
                                }
                                flags = tmps;
                            }
                            if (pos < input.length()) {
                                if (input.charAt(pos++) == 'p') {
                                    token.setType(Token.Type.MFP);
                                    token.setBase(BaseDesc._36);
                                    token.setLength(T8.MFP_LEN);
                                    token.setFlags(flags);
                                }
                                else {
                                    token.setType(Token.Type.ERR_INVELM);
                                }
                            }
                            else {
                                token.setType(Token.Type.ERR_INVELM);
                            }
                        }
                        else {
                            token.setType(Token.Type.ERR_INVELM);
                        }
                        break;
                    default:
                        // literal
                        len = 1;
                        for (; pos < input.length(); ++pos) {
                            ch = input.charAt(pos);
                            if ((lookupBase(ch) != null) || (ch == '!')) {
                                break;
                            }
                            ++len;
                        }
                        token.setType(Token.Type.LIT);
                        token.setLength(len);
                }
            }
        }
        token.setSize(pos - offset);
        return !token.getType().isError();
    }
}
