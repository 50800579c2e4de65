/*
 * Sets a 16-element FloatArray to the identity matrix in place and returns it; any other size
 * throws RuntimeException.
 */
package symelin

import android.opengl.Matrix

fun FloatArray.identityMatrix(): FloatArray = apply {
    checkMatrixSize()
    Matrix.setIdentityM(this, 0)
}

private inline fun FloatArray.checkMatrixSize() {
    if (size != 16) {
        throw RuntimeException("Need a 16 values matrix.");
    }
}
