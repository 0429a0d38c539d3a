package marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The marker TouchableImage draws where the user tapped on a floor plan: a plain solid pin (a red
 * disc with a white centre), its bottom centre being the point.
 */
public class MarkerBitmap {

    private final Context context;

    public MarkerBitmap(Context context) {
        this.context = context;
    }

    public Bitmap createBitmap() {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.max(1, Math.round(24 * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 6f, paint);
        return bitmap;
    }
}
