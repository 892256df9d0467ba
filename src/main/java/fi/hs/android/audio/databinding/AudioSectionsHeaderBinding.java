/*
 * Abstract binding of the sections header layout. With no views or variables, it only passes the
 * local field count up to ViewDataBinding and inflates R.layout.audio_sections_header.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.R;

/**
 * Binding for R.layout.audio_sections_header: the header row of the sections list; it binds nothing.
 */
public abstract class AudioSectionsHeaderBinding extends ViewDataBinding {
  public AudioSectionsHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static AudioSectionsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioSectionsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates the header layout, attaches it to root when attachToRoot is true, and casts the
    // binding the library returns.
    return (AudioSectionsHeaderBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_sections_header, root, attachToRoot, bindingComponent);
  }
}
