package au.com.garvavo.francedating.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHelper {

    // Downloads and decodes the picture at the address; null when it can't be had, so that a list
    // of people still loads around a missing picture.
    public static Bitmap getBitmap(String address) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(address).openConnection();
            httpURLConnection.setConnectTimeout(10 * 1000);
            try (InputStream inputStream = httpURLConnection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            Log.d("ImageHelper", e.toString());
            return null;
        }
    }

    // A copy of the bitmap with its corners rounded by the given radii.
    public static Bitmap createRoundedRectBitmap(Bitmap bitmap, float topLeftRadius, float topRightRadius,
                                                 float bottomRightRadius, float bottomLeftRadius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new float[]{
                topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
