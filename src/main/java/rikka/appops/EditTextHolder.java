/*
 * Wires an EditText to a text watcher and to one EditableFactoryImpl shared by all attachers. The
 * EditTextHolder constructor does all of this.
 */
package rikka.appops;

import android.widget.EditText;

public final class EditTextHolder {

    public static class AttacherBase {
    }

    /**
     * Rejects a null EditText with NullPointerException before any listener is attached.
     */
    public EditTextHolder(EditText editText) {
        if (editText == null) {
            throw new NullPointerException("editText cannot be null");
        }

        mAttacher = new EditTextAttacher(editText);
    }

    public final EditTextAttacher mAttacher;

    public static final class EditTextAttacher extends AttacherBase {

        public final EditText mEditText;

        public final EditTextWatcher mCurrentWatcher;

        public EditTextAttacher(EditText ref) {
            mEditText = ref;
            mCurrentWatcher = new EditTextWatcher(ref);
            mEditText.addTextChangedListener(mCurrentWatcher);
            // Lazily create the shared editable factory
            if (EditableFactoryImpl.sInstance == null) {
                synchronized (EditableFactoryImpl.sInstanceLock) {
                    // Rechecked under the lock so that two threads which both saw null create only
                    // one factory.
                    if (EditableFactoryImpl.sInstance == null) {
                        EditableFactoryImpl.sInstance = new EditableFactoryImpl();
                    }
                }
            }
            mEditText.setEditableFactory(EditableFactoryImpl.sInstance);
        }

    }
}
