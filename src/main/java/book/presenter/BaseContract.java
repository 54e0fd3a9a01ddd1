package book.presenter;

/**
 * The base of the presenter contracts.
 */
public interface BaseContract {

    interface BasePresenter<T> {

        void attachView(T view);

        void detachView();
    }
}
