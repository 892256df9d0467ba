// Generated code that a Gradle data binding build would make for the app (written by hand here):
// one getter for each class whose binding adapters are instance methods.
// It replaces the empty stubs/java/androidx/databinding/DataBindingComponent.java once the three
// classes below compile: then delete that stub and add this file to buildtools/compile-includes.
package androidx.databinding;

public interface DataBindingComponent {
    fi.hs.android.common.databinding.PictureLoader getPictureLoader();

    fi.hs.android.news.NewsBindingUtils getNewsBindingUtils();

    com.fenravo.snap.checkedimageview.TagPictureLoader getTagPictureLoader();
}
