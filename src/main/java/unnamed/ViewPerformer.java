/*
 * Declares a handler that applies an action object to a view and returns a boolean. It also
 * defines seven empty action classes that share an optional Bundle of extras. The subclasses add
 * no fields, so implementations can tell them apart only by type.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public interface ViewPerformer {
    boolean perform(View view, ActionBase action);

    abstract class ActionBase {
        /**
         * Null until setExtras is called.
         */
        public Bundle extras;

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }

    final class ClickAction extends ActionBase {
    }

    final class LongClickAction extends ActionBase {
    }

    final class FocusAction extends ActionBase {
    }

    final class HoverAction extends ActionBase {
    }

    final class ScrollAction extends ActionBase {
    }

    final class SwipeAction extends ActionBase {
    }

    final class DragAction extends ActionBase {
    }
}
