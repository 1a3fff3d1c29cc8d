/*
 * Pairs a view that shows a difficulty state with a presenter that sends that state and reads it
 * back.
 */
package app.difficulty;

import app.base.BasePresenter;
import app.base.BaseView;

public interface DifficultyContract {
    interface DifficultyView extends BaseView<DifficultyPresenter> {
        void showDifficulty(int state);
    }

    interface DifficultyPresenter extends BasePresenter {
        void selectDifficulty(int state);
        int getDifficulty();
    }
}
