// Stand-in for the GPU: a GL20 (and GLES 1 GL10) whose calls draw nothing. Shaders compile and
// programs link (status 1), object ids are handed out in turn, and queries answer 0 or "".
package stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public final class GlStandIn {
	private GlStandIn() {
	}

	public static Object create() {
		final int[] nextId = {1};
		return Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
				new Class<?>[] {GL20.class, javax.microedition.khronos.opengles.GL10.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv") || name.equals("glGetIntegerv")) {
						IntBuffer out = (IntBuffer) args[args.length - 1];
						out.put(out.position(), name.equals("glGetIntegerv") ? 4096 : 1);
						return null;
					}
					if (name.startsWith("glCreate") || name.startsWith("glGen") && method.getReturnType() == int.class)
						return nextId[0]++;
					Class<?> type = method.getReturnType();
					if (type == String.class)
						return "";
					if (type == boolean.class)
						return false;
					if (type == int.class)
						return 0;
					if (type == float.class)
						return 0f;
					return null;
				});
	}
}
