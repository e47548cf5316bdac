package app.crypto.ecc;

import app.crypto.ecc.point.EcPoint;

import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;

/**
 * A prime curve y^2 = x^3 + ax + b (mod p) of order n, with its generator and a public point; the
 * point arithmetic is BouncyCastle's.
 */
public class BigIntCurve {
    public BigInteger order;
    public EcPoint generator;
    public EcPoint publicPoint;
    private ECCurve curve;

    /**
     * Takes the domain parameters and the public key (X followed by Y, each half of it) as hex.
     * Returns false when a value is not hex or a point is not on the curve.
     */
    public boolean init(String p, String a, String b, String n, String gx, String gy, String publicKey) {
        try {
            order = fromHex(n);
            curve = new ECCurve.Fp(fromHex(p), fromHex(a), fromHex(b), order, BigInteger.ONE);
            generator = point(gx, gy);
            int half = publicKey.length() / 2;
            publicPoint = point(publicKey.substring(0, half), publicKey.substring(half));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public BigInteger fromHex(String hex) {
        return new BigInteger(hex, 16);
    }

    public EcPoint getInfinity() {
        return new EcPoint(this, curve.getInfinity());
    }

    private EcPoint point(String x, String y) {
        return new EcPoint(this, curve.validatePoint(fromHex(x), fromHex(y)));
    }
}
