/*
 * Picasso transformation that crops a bitmap to its centred square and paints it as an
 * anti-aliased circle through a shader, optionally stroking a coloured border on top. It returns a
 * new bitmap and recycles the source.
 */
package ads;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Simple Picasso transformation to turn a bitmap into a circle.
 */
public class CircleTransform implements Transformation {
    private int borderWidth;
    private int borderColor;

    public CircleTransform(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public String key() {
        // Picasso tells cached results apart by this key, so it must differ whenever width or
        // colour does.
        return String.valueOf(borderWidth) + String.valueOf(borderColor);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Draw a circle
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int size = Math.min(srcWidth, srcHeight);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (srcWidth != srcHeight) {
            Matrix matrix = new Matrix();
            // For a 300 by 200 source, size is 200 and the shader shifts by (-50, 0), centring the
            // crop on the longer side.
            matrix.setTranslate(-(srcWidth - size) / 2, -(srcHeight - size) / 2);
            shader.setLocalMatrix(matrix);
        }

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The output is square, so the circle is centred in it
        float cx = (float) size / 2;
        float cy = (float) size / 2;
        // Size 200 with border 4 gives radius 98; the stroke spreads 2 px each side, spanning 96
        // to 100, so it stays inside the bitmap.
        float r = (size - borderWidth) / 2f;
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(cx, cy, r, paint);

        // Draw a border around the circle if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setColor(borderColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(borderWidth);
            canvas.drawCircle(cx, cy, r, strokePaint);
        }

        source.recycle();
        return output;
    }
}
