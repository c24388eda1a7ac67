/*
 * 2D affine transform stored in a column-major 4x4 float array, in which only the six cells XX
 * through DY ever change. Every chained operation multiplies on the right (this = this × op), so
 * the operation called last is applied first to a point. For example, move(to.center).scale(sx,
 * sy).move(from.center, -1) shifts a point by -from.center, then scales it, then shifts it by
 * to.center.
 */
package welritor.dev.EngineCore;

public class Matrix2 {


	public static final int MATRIX_DIMENSION = 4;
	
	public static final int MAT4_ARRAY_SIZE = (MATRIX_DIMENSION * MATRIX_DIMENSION);
	
	public static final int XX = 0;

	public static final int YX = 1;

	/**
	 * Column-major indexing, row + 4·column: XY is row 0 of column 1, index 4.
	 */
	public static final int XY = MATRIX_DIMENSION;

	public static final int YY = (MATRIX_DIMENSION + 1);

	/**
	 * Translation sits in column 3, at indices 12 and 13.
	 */
	public static final int DX = (MATRIX_DIMENSION * (MATRIX_DIMENSION - 1));
	public static final int DY = (DX + 1);
	
	/**
	 * A step of 5 visits indices 0, 5, 10 and 15, which are the diagonal.
	 */
	public static final int DIAGONAL_INTERVAL = (MATRIX_DIMENSION + 1);


	public final float[] mat4 = new float[MAT4_ARRAY_SIZE];

	public Matrix2 () {
		identity(mat4);
	}

	/**
	 * Arguments come in the order xx, xy, yx, yy, which does not match the index order XX=0, YX=1,
	 * XY=4, YY=5.
	 */
	public Matrix2 (float xx, float xy, float yx, float yy, float dx, float dy) {
	
		identity(mat4);
		mat4 [XX] = xx;
		mat4 [XY]  = xy;
		mat4 [YX] = yx;
		mat4 [YY]  = yy;
		mat4 [DX] = dx;
		mat4 [DY] = dy;
	}

	public Matrix2 (Matrix2 src) {
		copyFrom(src);
	}

	public void identity (float[] mat4) {

		for (int i = 0; i < MAT4_ARRAY_SIZE; i++)
			mat4[i] = 0f;
		for (int i = 0; i < MAT4_ARRAY_SIZE; i+= DIAGONAL_INTERVAL)
			mat4[i] = 1f;
	}
	
	public Matrix2 identity () {

		identity(mat4);
		return this;
	}

	public Matrix2 copyFrom (Matrix2 src) {

		System.arraycopy(src.mat4, 0, mat4, 0, MAT4_ARRAY_SIZE);
		return this;
	}

	public static void mul (float[] tgt,
		float lxx, float lxy, float lyx, float lyy, float ldx, float ldy,
		float rxx, float rxy, float ryx, float ryy, float rdx, float rdy) {

		// Standard affine product. The right-hand translation is rotated and scaled by the
		// left-hand 2x2 part and then added to the left-hand translation.
		tgt[XX] = lxx*rxx + lxy*ryx;
		tgt[YX] = lyx*rxx + lyy*ryx;
		tgt[XY] = lxx*rxy + lxy*ryy;
		tgt[YY] = lyx*rxy + lyy*ryy;
		tgt[DX] = lxx*rdx + lxy*rdy + ldx;
		tgt[DY] = lyx*rdx + lyy*rdy + ldy;
	}

	public static void mul (float[] tgt, float[] l, float[] r) {

		mul(tgt,

			l[XX], l[XY], l[YX], l[YY], l[DX], l[DY],
			r[XX], r[XY], r[YX], r[YY], r[DX], r[DY]);
	}

	public Matrix2 mul (
		float rxx, float rxy, float ryx, float ryy, float rdx, float rdy) {

		// The current cells are read into parameters before anything is written, so the target
		// array can be this matrix's own array; the array overload at 710 relies on the same
		// unpacking.
		mul(mat4,
			mat4[XX], mat4[XY], mat4[YX], mat4[YY], mat4[DX], mat4[DY],
			rxx, rxy, ryx, ryy, rdx, rdy);

		return this;
	}

	public Matrix2 mul (Matrix2 right) {

		mul(mat4, mat4, right.mat4);
		return this;
	}

	public Matrix2 move (float dx, float dy) {

		return mul(1f, 0f, 0f, 1f, dx, dy);
	}

	public Matrix2 move (Vec2 d) {
		return mul(1f, 0f, 0f, 1f, d.x, d.y);
	}

	public Matrix2 move (Vec2 d, float s) {
		return mul(1f, 0f, 0f, 1f, d.x*s, d.y*s);
	}

	public Matrix2 scale (float scaleX, float scaleY) {

		mul(scaleX, 0f, 0f, scaleY, 0f, 0f);
		return this;
	}

	public Matrix2 scale (float scale) {

		mul(scale, 0f, 0f, scale, 0f, 0f);
		return this;
	}

	public Matrix2 rotate(float angle) {

		if (angle != 0f) {

			// Converts degrees to radians. With y pointing up, a positive angle turns
			// counter-clockwise: for 90, the point (1,0) maps to (0,1).
			double rot = Math.PI * angle / 180.0;
			float cos = (float)Math.cos(rot);
			float sin = (float)Math.sin(rot);

			mul(cos, -sin, sin, cos, 0f, 0f);
		}
		return this;
	}

	public Matrix2 rotate (float angle, Vec2 center) {
		// Because of right multiplication, a point is shifted by -center, rotated, then shifted
		// back, so the rotation is about center.
		if (angle != 0f)
			return move(center).rotate(angle).move(center, -1f);
		else
			return this;
	}

	public Matrix2 transform (RectBounds from, RectBounds to) {

		// Example: from spans x 0..2 (center 1) and to spans 0..10 (center 5), so xscale is 5. The
		// point x=2 goes to 1, then 5, then 10.
		float xscale = to.width() / from.width();
		float yscale = to.height() / from.height();

		return move(to.center).scale(xscale, yscale).move(from.center, -1f);
	}

}
