/*
 * Books live courses: the user enters a mobile number, asks for a verification code through
 * BookingPresenter, and submits the code with the course IDs passed to start(). The presenter
 * drives the send button through updateCountdown and setSendEnabled. The text watchers toggle the
 * clear buttons and, when no countdown is running, the send button. pendingMobile records the
 * number the code was requested for. A successful booking saves that number for prefilling next
 * time, brings MainActivity forward and posts a bus event.
 */
package com.melrato.app.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.api.BookingService;
import com.melrato.app.service.rx.ProgressSubscriber;
import app.net.error.RxSchedulers;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import app.config.PrefKeys;
import com.melrato.app.mvp.contract.BookingContract.BookingEvent;
import com.melrato.app.mvp.contract.BookingContract.BookingView;
import com.melrato.app.mvp.presenter.BookingPresenter;
import app.network.ApiClient;
import com.melrato.app.network.bean.BaseResponse;
import app.util.SpUtil;
import com.melrato.app.widget.TitleBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

@Deprecated
public class LiveBookActivity extends BaseActivity implements BookingView {

    private EditText mobileInput;
    private View clearMobileButton;
    private EditText identifyInput;
    private View clearIdentifyButton;
    private Button sendIdentifyButton;
    private Button confirmBtn;
    private View progressContainer;

    private BookingPresenter bookingPresenter;
    /**
     * Set on each send-code tap, even before validation, and preferred over the field's current
     * text when confirming.
     */
    private String pendingMobile;
    /**
     * True while the presenter reports seconds above zero. It stops the mobile watcher from
     * changing the send button mid-countdown.
     */
    private boolean countingDown;
    private int[] mIds;

    /**
     * The ids array is required, because onCreate closes the screen when the extra is absent.
     */
    public static void start(Context context, int[] ids) {
        Intent intent = new Intent(context, LiveBookActivity.class);
        intent.putExtra("ids", ids);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_book);
        initView();
        // Runs after initView so that setText fires the mobile watcher with sendIdentifyButton
        // already assigned. A non-empty prefill therefore enables the send button.
        String mobile = SpUtil.getString(context, "live_booking_mobile", "");
        if (TextUtils.isEmpty(mobile)) {
            // With no saved number, the field is prefilled with the logged-in account's mobile.
            mobileInput.setText(App.getInstance().getMobile());
        } else {
            mobileInput.setText(mobile);
        }
        bookingPresenter = new BookingPresenter(LiveBookActivity.this);

        Intent intent = getIntent();
        // Without ids there is nothing to book, so the activity finishes and mIds stays null.
        if (intent.hasExtra("ids")) {
            mIds = intent.getIntArrayExtra("ids");
        } else {
            finish();
        }
    }


    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setTitle("课程预约");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
            @Override
            public void onRightClick(View v) {
            }
        });

        mobileInput = (EditText) findViewById(R.id.et_mobile);
        clearMobileButton = findViewById(R.id.iv_clear_mobile);
        identifyInput = (EditText) findViewById(R.id.et_identify);
        clearIdentifyButton = findViewById(R.id.iv_clear_identify);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearMobileButton.setVisibility(View.GONE);
                    // Outside a countdown, an empty number disables sending and any text enables
                    // it. Format is checked only when a button is tapped.
                    if (!countingDown) {
                        sendIdentifyButton.setEnabled(false);
                    }
                } else {
                    clearMobileButton.setVisibility(View.VISIBLE);
                    if (!countingDown) {
                        sendIdentifyButton.setEnabled(true);
                    }
                }
            }
        });

        clearMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileInput.setText("");
            }
        });

        identifyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyButton.setVisibility(View.GONE);
                } else {
                    clearIdentifyButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyInput.setText("");
            }
        });
        progressContainer = findViewById(R.id.progress_container);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Book with the number the code was sent to, not whatever the field holds now.
                String mobile = pendingMobile != null ? pendingMobile : mobileInput.getText().toString().trim();
                String identify = identifyInput.getText().toString().trim();
                if (isValidMobile(mobile)) {
                    if (TextUtils.isEmpty(identify)) {
                        App.getInstance().showToastRes(R.string.login_identify_hint, Toast.LENGTH_SHORT);
                    } else {
                        submitBooking(mIds, identify, mobile);
                    }
                }
            }
        });
        sendIdentifyButton = (Button) findViewById(R.id.btn_send_identify);
        sendIdentifyButton.setEnabled(false);
        sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is recorded before validation, so confirm later books with
                // this value rather than a number edited afterwards.
                pendingMobile = mobileInput.getText().toString().trim();
                if (isValidMobile(pendingMobile)) {
                    bookingPresenter.requestIdentifyCode(LiveBookActivity.this.context, pendingMobile, "booking", null, "", "", "", "");
                }
            }
        });
    }

    /**
     * showProgress(true) runs before the request, and both the response and the error paths hide
     * the progress again.
     */
    private void submitBooking(int[] IDs, String identify, final String mobile) {
        BookingService service = ApiClient.getInstance().create(BookingService.class);
        // The int array is turned into the single string that the book call expects, using
        // ApiClient's shared formatter.
        String courseIds = ApiClient.getFormatter().format(IDs);
        showProgress(true);
        service.book(courseIds, identify, mobile)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber(context) {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        // The progress is hidden first, so the button label returns whether the
                        // server accepts or rejects the booking.
                        super.onNext(baseResponse);
                        showProgress(false);
                        if (baseResponse.getCode() == 1) {
                            App.getInstance().showToast("预约成功", Toast.LENGTH_SHORT);
                            // Saves the number actually booked with, which onCreate prefers over
                            // the account mobile next time.
                            SpUtil.putString(LiveBookActivity.this.context, "live_booking_mobile", mobile);
                            Intent intent = new Intent(LiveBookActivity.this.context, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward
                            // and finishes the activities above it in the task, including this
                            // one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            EventBus.getDefault().post(new Event(C.EventCode.EC_10007));
                        } else {
                            App.getInstance().showMessage(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showProgress(false);
                    }
                });
    }

    /**
     * An empty number and a badly formatted one each show their own toast and return false.
     * Otherwise the whole string must match PrefKeys.PHONE_REGEX.
     */
    private boolean isValidMobile(String mobile) {
        boolean valid = false;
        if (TextUtils.isEmpty(mobile)) {
            App.getInstance().showToastRes(R.string.login_mobile, Toast.LENGTH_SHORT);
        } else {
            Matcher m = Pattern.compile(PrefKeys.PHONE_REGEX).matcher(mobile);
            valid = m.matches();
            if (!m.matches()) {
                App.getInstance().showToastRes(R.string.login_mobile_wrong, Toast.LENGTH_SHORT);
            }
        }
        return valid;
    }

    @Override
    public void onBookingEvent(Object o) {
        // Presenter results arrive as Object and are cast to BookingEvent before being forwarded.
        onBookingResult((BookingEvent) o);
    }

    @Override
    public FragmentManager provideFragmentManager() {
        // Supplies the fragment manager the presenter asks for through the BookingView contract.
        return getSupportFragmentManager();
    }


    private void showProgress(boolean show) {
        if (show) {
            // The confirm label is cleared while the progress container is showing and restored to
            // its fixed text when hidden.
            progressContainer.setVisibility(View.VISIBLE);
            confirmBtn.setText("");
        } else {
            progressContainer.setVisibility(View.GONE);
            confirmBtn.setText("完成");
        }
    }


    @Override
    public void showToast(String message) {
        App.getInstance().showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void updateCountdown(long seconds) {
        // For example, 30 sets countingDown and shows 30 in the retry label. At 0 the flag clears,
        // the button is enabled and its label returns to the send-code string. While counting, the
        // enabled state is left to setSendEnabled.
        if (seconds > 0) {
            countingDown = true;
        } else {
            countingDown = false;
        }
        sendIdentifyButton.setText(String.format("%s秒后重发", String.valueOf(seconds)));

        if (seconds == 0) {
            sendIdentifyButton.setEnabled(true);
            sendIdentifyButton.setText(R.string.login_send_identify);
        }
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        sendIdentifyButton.setEnabled(enabled);
    }

    @Override
    public void onCountdownStart() {

    }


    public void onBookingResult(BookingEvent event) {

    }
}
