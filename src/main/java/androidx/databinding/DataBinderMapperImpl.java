// Stand-in for the androidx data binding runtime (not served by any registry): written from the project's callers.
package androidx.databinding;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's mapper, which a Gradle build generates: DataBindingUtil asks it for the binding of
 * every inflated layout. It takes the generated mapper of each module that is in the build (they
 * bring their dependencies), and for the rest finds the binding by the Gradle naming rule: the
 * root view of layout res/layout[-qualifier]/some_name.xml carries the tag
 * "layout[-qualifier]/some_name_0" and its binding is
 * &lt;module package&gt;.databinding.SomeNameBinding[Qualifier]Impl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /** The packages of the modules that have data binding layouts. */
    static final String[] MODULE_PACKAGES = {
        "fi.fenravo.snap.app",
        "com.fenravo.android",
        "com.fenravo.snap.button",
        "com.fenravo.snap.checkedimageview",
        "fi.hs.android.article",
        "fi.hs.android.audio",
        "fi.hs.android.bottomnavigation",
        "fi.hs.android.cards",
        "fi.hs.android.common.api",
        "fi.hs.android.common.databinding",
        "fi.hs.android.dialogs",
        "fi.hs.android.edition",
        "fi.hs.android.front",
        "fi.hs.android.fronttopcenterwidget",
        "fi.hs.android.inapppurchase.ui",
        "fi.hs.android.issues",
        "fi.hs.android.library",
        "fi.hs.android.mediagallery",
        "fi.hs.android.news",
        "fi.hs.android.notificationsettings",
        "fi.hs.android.onboarding",
        "fi.hs.android.personal",
        "fi.hs.android.recyclerviewsegment",
        "fi.hs.android.richiead",
        "fi.hs.android.safe",
        "fi.hs.android.saved",
        "fi.hs.android.search",
        "fi.hs.android.settings",
        "fi.hs.android.tag",
        "fi.hs.android.video",
        "fi.hs.android.weather",
        "fi.hs.stickycards",
    };

    DataBinderMapperImpl() {
        for (String modulePackage : MODULE_PACKAGES) {
            DataBinderMapper moduleMapper = moduleMapper(modulePackage);
            if (moduleMapper != null) {
                addMapper(moduleMapper);
            }
        }
        addMapper(new ByNameMapper());
    }

    /** The generated mapper of a module, or null when it is not in the build. */
    private static DataBinderMapper moduleMapper(String modulePackage) {
        try {
            return (DataBinderMapper) Class.forName(modulePackage + ".DataBinderMapperImpl").getConstructor().newInstance();
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the data binder mapper of " + modulePackage, e);
        }
    }

    /** Finds a binding class from the root view's tag by the naming rule. */
    static class ByNameMapper extends DataBinderMapper {
        private final Map<String, Constructor<?>> mConstructors = new HashMap<>();

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag: the root of layout "
                        + view.getResources().getResourceEntryName(layoutId) + " is not tagged \"layout/"
                        + view.getResources().getResourceEntryName(layoutId) + "_0\"");
            }
            Constructor<?> constructor = constructor(tag.toString());
            if (constructor == null) {
                return null;
            }
            try {
                return (ViewDataBinding) constructor.newInstance(component, view);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the binding for tag " + tag, e);
            }
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            return null;
        }

        private synchronized Constructor<?> constructor(String tag) {
            if (mConstructors.containsKey(tag)) {
                return mConstructors.get(tag);
            }
            Constructor<?> found = null;
            String className = bindingImplName(tag);
            if (className != null) {
                for (String modulePackage : MODULE_PACKAGES) {
                    try {
                        found = Class.forName(modulePackage + ".databinding." + className)
                                .getConstructor(DataBindingComponent.class, View.class);
                        break;
                    } catch (ClassNotFoundException | NoClassDefFoundError | NoSuchMethodException e) {
                        // not in this module
                    }
                }
            }
            mConstructors.put(tag, found);
            return found;
        }

        /** "layout/news_teaser_xl_0" gives NewsTeaserXlBindingImpl, "layout-sw600dp/article_activity_0" ArticleActivityBindingSw600dpImpl. */
        static String bindingImplName(String tag) {
            int slash = tag.indexOf('/');
            if (!tag.startsWith("layout") || slash < 0 || !tag.endsWith("_0")) {
                return null;
            }
            String qualifier = tag.substring("layout".length(), slash);
            String name = tag.substring(slash + 1, tag.length() - 2);
            return camelCase(name) + "Binding" + camelCase(qualifier) + "Impl";
        }

        private static String camelCase(String name) {
            StringBuilder result = new StringBuilder();
            boolean upper = true;
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c == '_' || c == '-') {
                    upper = true;
                } else {
                    result.append(upper ? Character.toUpperCase(c) : c);
                    upper = false;
                }
            }
            return result.toString();
        }
    }
}
