/*
 * Builds the log and antilog tables of GF(size) once in the constructor, so multiply and inverse
 * become table lookups. The two shared instances are GF(256) for QR codes and for Data Matrix,
 * which differ in primitive polynomial and generator base.
 */
package codec;

import app.payment.config.DeviceConfig;

/**
 * A Galois field GF(size) built from a primitive polynomial; generatorBase is the exponent of the
 * first root of the code's generator polynomial (0 for QR codes, 1 for Data Matrix).
 */
public final class GaloisField {
    public static final GaloisField QR_CODE_FIELD_256 = new GaloisField(0x011D, 256, 0);
    public static final GaloisField DATA_MATRIX_FIELD_256 = new GaloisField(0x012D, 256, 1);

    public final int[] expTable;
    public final int[] logTable;
    public final int size;
    public final int generatorBase;
    public final DeviceConfig zero;
    public final DeviceConfig one;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        // Each step multiplies x by 2, and the primitive reduces any overflow: in the QR field 128
        // shifts to 256, and 256 ^ 0x11D = 29.
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // Stops at size - 2 because expTable wraps back to 1 at size - 1, which would overwrite
        // logTable[1] = 0.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new DeviceConfig(this, new int[]{0});
        one = new DeviceConfig(this, new int[]{1});
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return expTable[size - logTable[a] - 1];
    }
}
