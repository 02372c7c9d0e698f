/*
 * Stand-in for RSA Crypto-J's JSAFE_Recode, which no registry serves (see README, stubs): the
 * "Base64-0" recoding, standard Base64 without line breaks, on java.util.Base64. Updates collect
 * the input; the final call writes the whole result.
 */
package com.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

public final class JSAFE_Recode {
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private boolean encoding;

    private JSAFE_Recode() {
    }

    public static JSAFE_Recode getInstance(String recoding, String device) throws JSAFE_InvalidUseException {
        if (!"Base64-0".equals(recoding)) {
            throw new JSAFE_InvalidUseException("Unsupported recoding " + recoding);
        }
        return new JSAFE_Recode();
    }

    public void encodeInit() {
        input.reset();
        encoding = true;
    }

    public void decodeInit() {
        input.reset();
        encoding = false;
    }

    public int encodeUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) {
        input.write(in, offset, length);
        return 0;
    }

    public int decodeUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) {
        return encodeUpdate(in, offset, length, out, outOffset);
    }

    public int encodeFinal(byte[] out, int outOffset) {
        return copy(Base64.getEncoder().encode(input.toByteArray()), out, outOffset);
    }

    public int decodeFinal(byte[] out, int outOffset) throws JSAFE_InputException {
        try {
            return copy(Base64.getDecoder().decode(input.toByteArray()), out, outOffset);
        } catch (IllegalArgumentException e) {
            throw new JSAFE_InputException("Invalid Base64 input: " + e.getMessage());
        }
    }

    /** The largest output that an input of the given length gives. */
    public int getOutputBufferSize(int inputLength) {
        int total = input.size() + inputLength;
        return encoding ? 4 * ((total + 2) / 3) : 3 * ((total + 3) / 4);
    }

    public void clearSensitiveData() {
        input.reset();
    }

    private int copy(byte[] result, byte[] out, int outOffset) {
        System.arraycopy(result, 0, out, outOffset, result.length);
        Arrays.fill(result, (byte) 0);
        input.reset();
        return result.length;
    }
}
