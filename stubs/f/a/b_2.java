// Stand-in for the outside view-injection library's injector (obfuscated f.a.b_2):
// b() returns the injector; a(activity) and a(target, root) set every field annotated with
// f.a.b.a.c_2 (in the class and its own superclasses) to findViewById of the activity or of root.
package f.a;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import f.a.b.a.c_2;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 b() {
        return INSTANCE;
    }

    public void a(Activity activity) {
        inject(activity, activity, null);
    }

    public void a(Object target, View root) {
        inject(target, null, root);
    }

    private static void inject(Object target, Activity activity, View root) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            String name = type.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : type.getDeclaredFields()) {
                c_2 annotation = field.getAnnotation(c_2.class);
                if (annotation == null) {
                    continue;
                }
                View view = activity != null
                        ? activity.findViewById(annotation.a())
                        : root.findViewById(annotation.a());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot set view field " + field.getName(), e);
                }
            }
        }
    }
}
