package com.rallerex.vyprvpn.app.frontend;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view tree depth-first and hands every view, the root included, to a {@link Processor}.
 */
public final class LayoutTraverser {

    public interface Processor {
        void process(View view);
    }

    private LayoutTraverser() {
    }

    public static void traverse(View root, Processor processor) {
        processor.process(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                traverse(group.getChildAt(i), processor);
            }
        }
    }
}
