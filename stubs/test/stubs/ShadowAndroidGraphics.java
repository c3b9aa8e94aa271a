// Stand-in for the GPU side of libGDX's Android backend under Robolectric, which has no EGL and no
// GL thread: OpenGL ES 2.0 is reported present, and pause/destroy are only flagged for the next
// frame that the host draws instead of waiting for a GL thread that never runs.
package stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@RealObject
	private AndroidGraphics real;

	@Implementation
	protected boolean checkGL20() {
		return true;
	}

	@Implementation
	protected void pause() {
		if (flag("running", false))
			flag("pause", true);
	}

	@Implementation
	protected void destroy() {
		flag("running", false);
		flag("destroy", true);
	}

	// sets a flag of the real object and returns its old value
	private boolean flag(String name, boolean value) {
		try {
			Field field = AndroidGraphics.class.getDeclaredField(name);
			field.setAccessible(true);
			boolean old = field.getBoolean(real);
			field.setBoolean(real, value);
			return old;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
