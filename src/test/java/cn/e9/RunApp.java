/*
 * Starts StartupActivity under Robolectric's native graphics mode, prints the texts its screen
 * shows and saves a PNG screenshot to `target/startup.png`. `print` walks the view tree depth
 * first and skips any view that is not shown, together with its children. A failed screenshot is
 * only reported, so the run still passes.
 */
package cn.e9;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

// The start command (not a test): the replacement server, StartupActivity pointed at it, and what its screen shows.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends E9TestCase {

	@Test
	public void run() {
		// The decor view is the root of the whole window, so `print` and the drawing cover
		// everything on screen.
		View screen = Robolectric.buildActivity(StartupActivity.class).setup().get().getWindow().getDecorView();
		System.out.println("StartupActivity, server " + server.url() + ":");
		print(screen);
		// `target` must exist before FileOutputStream can create the file inside it.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/startup.png")) {
			// The bitmap takes the laid-out size of the window; a zero width or height makes
			// `createBitmap` throw, which the catch below reports.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			System.out.println("screenshot: target/startup.png");
		} catch (Throwable e) {
			System.out.println("no screenshot: " + e);
		}
	}

	// the texts of the shown views: a field's hint in [] while it is empty
	private static void print(View v) {
		// `isShown` is false when the view or any ancestor is not visible, so the whole hidden
		// subtree is skipped.
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Non-empty text wins; an empty field with hint "Email" prints "[Email]", and an empty
			// field with no hint prints nothing.
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
			if (text.length() > 0)
				System.out.println("  " + text);
		} else if (v.getContentDescription() != null) {
			System.out.println("  (" + v.getContentDescription() + ")");
		}
		// Children are visited in index order, so the printout follows the layout's order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
