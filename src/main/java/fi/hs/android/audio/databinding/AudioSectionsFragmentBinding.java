/*
 * Abstract binding for the sections screen's layout. It exposes the RecyclerView, and its inflate
 * methods load R.layout.audio_sections_fragment and cast the result to this type.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.hs.android.audio.R;

/**
 * Binding for R.layout.audio_sections_fragment: the list of sections.
 */
public abstract class AudioSectionsFragmentBinding extends ViewDataBinding {
  /**
   * The list view of the screen, and the only view this binding exposes.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The local field count goes up to ViewDataBinding, and the shown subclass passes 0 because it
   * observes nothing.
   */
  public AudioSectionsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static AudioSectionsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The three-argument form uses DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioSectionsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object bindingComponent) {
    return (AudioSectionsFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_sections_fragment, root, attachToRoot, bindingComponent);
  }
}
