/*
 * Pairs a view that shows navigation data for a target grade and a grade title with a presenter
 * that loads that data and can be released.
 */
package app.solvivel.contract;

import com.melrato.app.bean.ldl.SolvivelNavigateResponse;

import app.base.BasePresenter;
import app.base.BaseView;

public interface SolvivelNavigateContract {
    interface SolvivelNavigateView extends BaseView<NavigatePresenter> {
        void showNavigate(String targetGrade, SolvivelNavigateResponse data);

        void showGradeTitle(String cacheGrade);

    }

    interface NavigatePresenter extends BasePresenter {
        void loadNavigate();

        void release();
    }
}
