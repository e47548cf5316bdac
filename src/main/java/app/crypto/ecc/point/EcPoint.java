package app.crypto.ecc.point;

import app.crypto.ecc.BigIntCurve;

import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * A point of a BigIntCurve in affine form; x is null for the point at infinity.
 */
public class EcPoint {
    public final BigIntCurve curve;
    public final ECFieldElement x;
    private final ECPoint point;

    public EcPoint(BigIntCurve curve, ECPoint point) {
        this.curve = curve;
        this.point = point.normalize();
        this.x = this.point.getXCoord();
    }

    public EcPoint add(EcPoint other) {
        return new EcPoint(curve, point.add(other.point));
    }

    public EcPoint twice() {
        return new EcPoint(curve, point.twice());
    }
}
