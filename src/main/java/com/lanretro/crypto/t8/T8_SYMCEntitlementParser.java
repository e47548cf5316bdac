package com.lanretro.crypto.t8;

import com.lanretro.crypto.t8.T8.Element;
import com.lanretro.crypto.t8.T8.EncFlags;
import com.lanretro.crypto.t8.T8.Token;

public class T8_SYMCEntitlementParser extends T8_Parser {
    @Override
    public boolean getToken(String input, int offset, Token token) {
        token.setType(Token.Type.EOT);
        token.setOffset(offset);
        token.setSize(0);
        token.setLength(0);
        token.setFlags(EncFlags.NONE);
        token.setBase(null);
        token.setElement(null);
        int pos = offset;
        if (pos < input.length()) {
            char ch;
            int len;
            BaseDesc base;
            Element elem;
            len = input.charAt(pos++);
            if (len >= '0' && len <= '9' && (len -= '0' - 1) <= (base = BaseDesc._64).getMaxLen()) {
                elem = null;
                if (pos < input.length()) {
                    ch = input.charAt(pos++);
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
                        token.setFlags(EncFlags.SCR);
                        token.setElement(elem);
                    }
                    else {
                        token.setType(Token.Type.ERR_INVELM);
                        token.setOffset(pos - 1);
                    }
                }
                else {
                    token.setType(Token.Type.ERR_INVELM);
                    token.setOffset(pos);
                }
            }
            else {
                token.setType(Token.Type.ERR_ELMLEN);
                token.setOffset(offset);
            }
        }
        token.setSize(pos - offset);
        return !token.getType().isError();
    }
}
