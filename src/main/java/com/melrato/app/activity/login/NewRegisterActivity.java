/*
 * Runs a three-page sign-up wizard: page one picks a role and requires agreeing to the terms, page
 * two takes a nickname, and page three takes a phone number, SMS code and password and then
 * submits. A ViewPager holds the three prebuilt pages, and a numbered indicator above it lets the
 * user jump to a page only when the earlier pages' next buttons are enabled. Each holder class
 * owns one page's views and state, and the final submit reads the role and nickname from the first
 * two holders. Code sending goes through an SmsPresenter whose callbacks land on this activity and
 * are forwarded to the third holder. Registration goes through the third holder's
 * RegisterPresenter, whose success callback opens the main screen and closes the wizard.
 */
package com.melrato.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.ZhixinViewPager;
import com.melrato.app.widget.zhixin_indicator.register.IndicatorScroll;
import com.melrato.app.widget.zhixin_indicator.register.IndicatorTitleView;

import app.config.PrefKeys;
import app.login.LoginManager;
import app.account.contract.AccountContract;
import app.account.contract.BindPhoneContract;
import app.login2.RegisterPresenter;
import app.login2.SmsPresenter;
import app.net.error.RxSchedulers;
import app.util.ActivityUtil;
import app.util.AnalyticsTracker;
import app.util.CodeInputFilter;
import app.util.DensityUtils;
import app.util.EmojiFilter;
import app.util.GrayscaleUtil;
import app.util.KeyboardUtil;
import app.util.Logger2;
import app.util.PasswordValidator;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 注册
 */
public class NewRegisterActivity extends BaseActivity implements AccountContract.AccountView {

    /**
     * Log tag used when submit logs the registration fields.
     */
    public static final String TAG = "NewRegisterActivity";

    public MagicIndicator magicIndicator;
    public ZhixinViewPager viewPager;
    /**
     * The three inflated pages in wizard order; a pager position is an index into this list, and
     * the adapter reads it directly.
     */
    public List<View> pageViews = new ArrayList<>();

    public RegisterStep1Holder step1Holder;
    public RegisterStep2Holder step2Holder;
    public RegisterStep3Holder step3Holder;

    /**
     * Set in onPageSelected; stays within 0..2 because the pager has three pages.
     */
    public int currentPage;
    /**
     * Page shown before the latest selection, so the idle-state handler can tell forward steps (0
     * to 1, 1 to 2) from backward ones.
     */
    public int lastPage;
    /**
     * presenter sends verification codes and reports back through this activity's AccountView
     * callbacks. Registration itself goes through step3Holder.registerPresenter.
     */
    public SmsPresenter presenter;
    /**
     * Created with an empty second argument; it receives onActivityResult so third-party login
     * flows get their results back.
     */
    public LoginManager thirdPartyLoginHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page one the back arrow closes the wizard; on pages two and three it steps
                // back one page. currentPage never exceeds 2, so the else branch covers both later
                // pages.
                if (currentPage == 0) {
                    finish();
                } else if (currentPage < 3) {
                    viewPager.setCurrentItem(currentPage - 1);
                }
            }
        });

        // The right-hand button closes the wizard from any page without going back through the
        // steps.
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ZhixinViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The previous page must be saved before currentPage is overwritten, or lastPage
                // would always equal the new page.
                lastPage = currentPage;
                currentPage = position;
                if (currentPage == 0) {
                    // Returning to page one closes the keyboard that page two opened for the
                    // nickname field.
                    KeyboardUtil.hideKeyboard(step2Holder.nicknameInput, context);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Focus and keyboard work waits until the scroll has settled, so the keyboard is
                // requested only once the target page is in place.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentPage == 2) {
                        step3Holder.mobileInput.setFocusable(true);
                        step3Holder.mobileInput.setFocusableInTouchMode(true);
                        step3Holder.mobileInput.requestFocus();
                        // A zero delay still posts the call to a later turn of the message loop,
                        // after the focus request has been handled.
                        step3Holder.mobileInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(step3Holder.mobileInput, context);
                            }
                        }, (long) 0);
                    }

                    if (currentPage == 1) {
                        step2Holder.nicknameInput.setFocusable(true);
                        step2Holder.nicknameInput.setFocusableInTouchMode(true);
                        step2Holder.nicknameInput.requestFocus();
                        step2Holder.nicknameInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(step2Holder.nicknameInput, context);
                            }
                        }, (long) 0);
                    }

                    // 注册_步骤1_点击
                    if (lastPage == 0 && currentPage == 1) {
                        // Because both lastPage and currentPage are checked, the role is reported
                        // only on the forward move 0 to 1; going back from 1 to 0 reports nothing.
                        step1Holder.reportRoleChoice();
                    }

                    // 注册_步骤2_点击
                    if (lastPage == 1 && currentPage == 2) {
                        AnalyticsTracker.instance.trackEvent(NewRegisterActivity.this, "注册_步骤2_点击");
                    }
                }
            }
        });

        // Inflated with no parent because the adapter attaches each page to the pager when it is
        // instantiated.
        View page1View = LayoutInflater.from(this).inflate(R.layout.layout_register_step_1, null);
        step1Holder = new RegisterStep1Holder(page1View);
        View page2View = LayoutInflater.from(this).inflate(R.layout.layout_register_step_2, null);
        step2Holder = new RegisterStep2Holder(page2View);
        View page3View = LayoutInflater.from(this).inflate(R.layout.layout_register_step_3, null);
        step3Holder = new RegisterStep3Holder(page3View);

        pageViews.add(page1View);
        pageViews.add(page2View);
        pageViews.add(page3View);

        // Declared final because the navigator adapter below reads its count.
        final RegisterPagerAdapter pagerAdapter = new RegisterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode makes the indicator titles share the indicator's width instead of scrolling.
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                IndicatorTitleView indicatorTitleView = new IndicatorTitleView(context);
                indicatorTitleView.getContentView().setPadding(DensityUtils.dp2px(context, 20.0F), 0, DensityUtils.dp2px(context, 20.0F), 0);
                // The first and last titles get their own modes; the middle title keeps
                // IndicatorTitleView's default.
                if (position == 0) {
                    indicatorTitleView.setMode(3);
                } else if (position == getCount() - 1) {
                    indicatorTitleView.setMode(5);
                }

                // Titles read 1, 2 and 3 for zero-based positions 0 to 2.
                indicatorTitleView.setText(position + 1 + "");
                indicatorTitleView.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Jumping to page two or three needs page one's next button enabled (a
                        // role chosen); page three also needs page two's button enabled (a
                        // nickname typed). Example: with a role chosen but an empty nickname,
                        // tapping 2 moves, while tapping 3 returns here at the second check.
                        if ((position == 1 || position == 2) && !step1Holder.nextButton.isEnabled()) {
                            return;
                        }
                        if (position == 2 && !step2Holder.nextButton.isEnabled()) {
                            return;
                        }
                        viewPager.setCurrentItem(position);
                    }
                });
                return indicatorTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                IndicatorScroll indicatorScroll = new IndicatorScroll(context);
                return indicatorScroll;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        // Binding makes the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // The activity itself is the AccountView, so the presenter's countdown, send-button and
        // error results arrive in this activity's overrides.
        presenter = new SmsPresenter(this);

        thirdPartyLoginHelper = new LoginManager(NewRegisterActivity.this, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so that the login helper sees every result the activity receives.
        thirdPartyLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Entry point for other screens; needs only a Context to start the wizard.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NewRegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Serves the prebuilt views in pageViews: instantiateItem attaches the view and returns the
     * view itself as the page key, which is why isViewFromObject can compare by identity.
     * destroyItem only detaches, and the view stays in pageViews, so a page comes back with its
     * typed text intact.
     */
    public class RegisterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }


    /**
     * Page one: role choice, terms checkbox with links, and the third-party login buttons. Its
     * next button is enabled only while a role is selected.
     */
    public class RegisterStep1Holder {
        public View rootView;
        public ImageView checkBox;
        /**
         * Flipped by the checkbox; the next button checks it only when tapped, so it never changes
         * whether that button is enabled.
         */
        public Boolean agreed = false;
        public TextView protocolText;
        public Button nextButton;

        /**
         * Each entry pairs a clickable container (index 0) with its role image (index 1), in the
         * order student, teacher, parents, matching bitmaps and roleCodes.
         */
        public List<View[]> roleViews = new ArrayList<>();
        /**
         * Filled with six images: colour versions at 0 to 2 and grayscale copies at 3 to 5, in the
         * same role order, so a role's grayscale image sits at its index plus 3.
         */
        public List<Bitmap> bitmaps = new ArrayList<>();
        /**
         * -1 means no role is selected; otherwise an index into roleViews and roleCodes.
         */
        public int selectedIndex = -1;

        public String[] roleCodes = new String[]{"3", "2", "4"}; // '2' => 教师；'3' => 学生；'4' => 家长

        /**
         * Three cases: with nothing selected the tapped role lights up; tapping the selected role
         * clears it and disables next; tapping another role grays the old one and lights the new
         * one. Example: selectedIndex 0, tap the teacher container (tag 1): image 0 gets
         * bitmaps[3], image 1 gets bitmaps[1], selectedIndex becomes 1.
         */
        public View.OnClickListener roleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the container's list index, set when the bitmaps finish loading.
                int index = (int) view.getTag();
                if (selectedIndex == -1) {
                    refreshRoleImage((ImageView) roleViews.get(index)[1], index, true);
                    selectedIndex = index;
                    nextButton.setEnabled(true);
                } else if (index == selectedIndex) {
                    refreshRoleImage((ImageView) roleViews.get(index)[1], index, false);
                    selectedIndex = -1;
                    nextButton.setEnabled(false);
                } else {
                    refreshRoleImage((ImageView) roleViews.get(selectedIndex)[1], selectedIndex, false);
                    refreshRoleImage((ImageView) roleViews.get(index)[1], index, true);
                    selectedIndex = index;
                    nextButton.setEnabled(true);
                }
            }
        };

        /**
         * One listener serves both login icons and picks the flow by view id.
         */
        public View.OnClickListener loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.iv_qq_login) {
                    thirdPartyLoginHelper.startQqLogin();
                } else if (view.getId() == R.id.iv_wechat_login) {
                    thirdPartyLoginHelper.startWechatLogin();
                }
            }
        };

        public RegisterStep1Holder(View pageView) {
            rootView = pageView;

            checkBox = (ImageView) rootView.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the flag and swaps the icon to match.
                    agreed = !agreed;
                    checkBox.setImageResource(agreed ? R.drawable.icon_selected_square : R.drawable.icon_unselected_square);
                }
            });

            protocolText = (TextView) rootView.findViewById(R.id.tv_protocol);

            // Span offsets count characters of this string: the six-character lead-in fills 0 to
            // 5, the eight-character first title fills 6 to 13 (so [6, 14)), the joining character
            // sits at 14, and the six-character second title fills 15 to 20 (so [15, 21)).
            // Changing any of the pieces means recomputing these offsets.
            String agreedText = "已阅读并同意" + "《示例用户协议》" + "和" + "《隐私政策》";
            SpannableString spannableText = new SpannableString(agreedText);
            spannableText.setSpan(new UnderlineSpan(), 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BrowerActivity.launch(context, "https://terms.example/terms/agreement/201806/");
                }
            }, 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BrowerActivity.launch(context, "https://terms.example/terms/privacy/201806/");
                }
            }, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolText.setText(spannableText);
            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
            // would not respond.
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());

            nextButton = (Button) rootView.findViewById(R.id.btn_confirm);
            nextButton.setEnabled(false); // 初始化时，按钮disable
            // The terms check happens at tap time: without agreement the user gets a toast and
            // stays on page one.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (agreed) {
                        viewPager.setCurrentItem(1);
                    } else {
                        App.getInstance().showToast("请勾选《示例用户协议》和《隐私政策》");
                    }
                }
            });
            // Async
            Observable.create(new Observable.OnSubscribe<List<Bitmap>>() {
                // Decodes the three role images and builds grayscale copies off the UI path; the
                // stream is composed with RxSchedulers.ioMain before the callback touches views.
                @Override
                public void call(Subscriber<? super List<Bitmap>> subscriber) {
                    Resources res = getResources();
                    Bitmap studentIcon = BitmapFactory.decodeResource(res, R.drawable.img_role_student);
                    Bitmap teacherIcon = BitmapFactory.decodeResource(res, R.drawable.img_role_teacher);
                    Bitmap parentsIcon = BitmapFactory.decodeResource(res, R.drawable.img_role_parents);
                    // Cleared first so the list holds exactly the six images in the fixed order
                    // that refreshRoleImage indexes into.
                    bitmaps.clear();
                    bitmaps.add(studentIcon);
                    bitmaps.add(teacherIcon);
                    bitmaps.add(parentsIcon);
                    bitmaps.add(GrayscaleUtil.toGrayscale(studentIcon));
                    bitmaps.add(GrayscaleUtil.toGrayscale(teacherIcon));
                    bitmaps.add(GrayscaleUtil.toGrayscale(parentsIcon));
                    subscriber.onNext(bitmaps);
                    subscriber.onCompleted();
                }
            }).compose(RxSchedulers.<List<Bitmap>>ioMain()).subscribe(new Action1<List<Bitmap>>() {
                // Role taps do nothing until this runs, because the container tags and click
                // listeners are set only here; every role starts in grayscale.
                @Override
                public void call(List<Bitmap> Bitmaps) {
                    for (int i = 0; i < roleViews.size(); i++) {
                        roleViews.get(i)[0].setTag(i);
                        roleViews.get(i)[0].setOnClickListener(roleClickListener);
                        ImageView roleImage = (ImageView) roleViews.get(i)[1];
                        refreshRoleImage(roleImage, i, false);
                    }
                }
            });

            // Each pair is the container that takes the tap and the image that shows the state.
            roleViews.add(new View[]{rootView.findViewById(R.id.container1), rootView.findViewById(R.id.iv_student)});
            roleViews.add(new View[]{rootView.findViewById(R.id.container2), rootView.findViewById(R.id.iv_teacher)});
            roleViews.add(new View[]{rootView.findViewById(R.id.container3), rootView.findViewById(R.id.iv_parents)});

            rootView.findViewById(R.id.iv_qq_login).setOnClickListener(loginClickListener);
            rootView.findViewById(R.id.iv_wechat_login).setOnClickListener(loginClickListener);
        }

        /**
         * Selected roles show the colour image at index; others show the grayscale one at index +
         * 3, e.g. parents (index 2) unselected shows bitmaps[5].
         */
        private void refreshRoleImage(ImageView roleImage, int index, boolean selected) {
            if (selected) {
                roleImage.setImageBitmap(bitmaps.get(index));
            } else {
                roleImage.setImageBitmap(bitmaps.get(index + 3));
            }
        }

        /**
         * Returns null with no selection, which submit treats as empty through TextUtils.isEmpty.
         */
        public String getSelectedRole() {
            if (selectedIndex == -1) {
                return null;
            }
            return roleCodes[selectedIndex];
        }

        /**
         * Called from the activity's onDestroy; recycles every image in the list.
         */
        public void recycleBitmaps() {
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
        }

        /**
         * Maps the role code back to a label for analytics; with no selection the value is an
         * empty string.
         */
        private void reportRoleChoice() {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("用户身份", "2".equals(getSelectedRole())?"教师":"3".equals(getSelectedRole())?"学生":"4".equals(getSelectedRole())?"家长":"");
            AnalyticsTracker.instance.trackEvent(NewRegisterActivity.this, "注册_步骤1_点击", properties);
        }
    }

    /**
     * Page two: the nickname field with a clear button and a next button that is enabled only
     * while the field has text.
     */
    public class RegisterStep2Holder {
        public View rootView;
        public EditText nicknameInput;
        public Button nextButton;
        public View clearButton;

        public RegisterStep2Holder(View pageView) {
            rootView = pageView;
            nicknameInput = (EditText) rootView.findViewById(R.id.et_nickname);
            // Both filters run on every edit of the nickname, in the order given.
            nicknameInput.setFilters(new InputFilter[]{new EmojiFilter(),new CodeInputFilter()});
            nextButton = (Button) rootView.findViewById(R.id.btn_confirm);
            // Starts disabled; afterTextChanged enables it once the field has text.
            nextButton.setEnabled(false);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(2);
                }
            });

            clearButton = rootView.findViewById(R.id.iv_clear_nickname);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nicknameInput.setText("");
                }
            });

            // The keyboard's Done key acts as next, but only while the next button is enabled.
            nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled()) {
                        viewPager.setCurrentItem(2);
                        return true;
                    }
                    return false;
                }
            });

            nicknameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String nickname = editable.toString();
                    if (TextUtils.isEmpty(nickname)) {
                        clearButton.setVisibility(View.GONE);
                        nextButton.setEnabled(false);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        // Over-long input is cut to 16 characters; setText runs this watcher again
                        // with the shortened text, which then passes the length check and enables
                        // next. Example: pasting 20 characters leaves the first 16, with the
                        // cursor moved to the end.
                        if (nickname.length()>16){
                            App.getInstance().showZhixinToastIcon("昵称长度超出限制",0);
                            nickname = nickname.substring(0,16);
                            nicknameInput.setText(nickname);
                            nicknameInput.setSelection(nickname.length());
                        }
                        nextButton.setEnabled(true);
                    }
                }
            });
        }

        /**
         * Trimmed, so a nickname of only spaces enables next on this page but fails the empty
         * check in submit.
         */
        public String getNickname() {
            return nicknameInput.getText().toString().trim();
        }
    }


    /**
     * Page three and the registration view: its three input flags drive the confirm button, and
     * RegisterPresenter reports progress, success and failure through the BindPhoneView methods
     * below.
     */
    public class RegisterStep3Holder implements BindPhoneContract.BindPhoneView {
        public ImageView clearMobileButton;
        public EditText mobileInput;
        /**
         * Each filled flag tracks whether its field is non-empty; confirm is enabled only while
         * all three are true.
         */
        public boolean mobileFilled;

        public ImageView clearIdentifyButton;
        public EditText identifyInput;
        public boolean identifyFilled;

        public ImageView clearPasswordButton;
        public EditText passwordInput;
        public boolean passwordFilled;

        public Button confirmButton;
        public Button sendIdentifyButton;

        public View progressContainer;

        /**
         * Set by showCountdown; while true, editing the phone number leaves the send button's
         * state to the countdown.
         */
        public boolean countingDown;
        public RegisterPresenter registerPresenter;

        public RegisterStep3Holder(View pageView) {
            clearMobileButton = (ImageView) pageView.findViewById(R.id.iv_clear_mobile);
            mobileInput = (EditText) pageView.findViewById(R.id.et_mobile);

            clearIdentifyButton = (ImageView) pageView.findViewById(R.id.iv_clear_identify);
            identifyInput = (EditText) pageView.findViewById(R.id.et_identify);

            clearPasswordButton = (ImageView) pageView.findViewById(R.id.iv_clear_password);
            passwordInput = (EditText) pageView.findViewById(R.id.et_password);

            confirmButton = (Button) pageView.findViewById(R.id.btn_confirm);
            sendIdentifyButton = (Button) pageView.findViewById(R.id.btn_send_identify);

            progressContainer = pageView.findViewById(R.id.progress_container);

            // Both buttons start disabled until the text watchers see input.
            confirmButton.setEnabled(false);
            sendIdentifyButton.setEnabled(false);


            mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        clearMobileButton.setVisibility(View.GONE);
                        mobileFilled = false;
                        // Outside a countdown, the send button simply follows whether a phone
                        // number is present.
                        if (!countingDown) {
                            sendIdentifyButton.setEnabled(false);
                        }
                    } else {
                        clearMobileButton.setVisibility(View.VISIBLE);
                        mobileFilled = true;
                        if (!countingDown) {
                            sendIdentifyButton.setEnabled(true);
                        }
                    }
                    // Recomputed after every edit to any of the three fields.
                    confirmButton.setEnabled(mobileFilled && identifyFilled && passwordFilled);
                }
            });

            identifyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        clearIdentifyButton.setVisibility(View.GONE);
                        identifyFilled = false;
                    } else {
                        clearIdentifyButton.setVisibility(View.VISIBLE);
                        identifyFilled = true;
                    }
                    confirmButton.setEnabled(mobileFilled && identifyFilled && passwordFilled);
                }
            });

            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        clearPasswordButton.setVisibility(View.GONE);
                        passwordFilled = false;
                    } else {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                        passwordFilled = true;
                    }
                    confirmButton.setEnabled(mobileFilled && identifyFilled && passwordFilled);
                }
            });

            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done on the password keyboard submits only when confirm is enabled, i.e. all
                    // three fields have text.
                    if(actionId == EditorInfo.IME_ACTION_DONE && confirmButton.isEnabled()) {
                        submit();
                        return true;
                    }
                    return false;
                }
            });

            clearMobileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mobileInput.setText("");
                }
            });

            clearIdentifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    identifyInput.setText("");
                }
            });

            clearPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passwordInput.setText("");
                }
            });

            sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimmed before validation; an invalid number produces a toast from
                    // checkMobile and no request.
                    String phone = mobileInput.getText().toString().trim();
                    if (checkMobile(phone)) {
                        // The code is requested through the activity's presenter with purpose
                        // "register". Its countdown, send-button and error results arrive in the
                        // activity's showCountdown, setSendEnabled and showError, which forward to
                        // this holder.
                        presenter.submit(NewRegisterActivity.this, phone, "register", null, "", "", "", "");
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });

            // Created last in the constructor; submit returns early while it is still null.
            registerPresenter = new RegisterPresenter(NewRegisterActivity.this, this);
        }

        /**
         * An empty number returns false without a toast; otherwise the whole string must match
         * PrefKeys.PHONE_REGEX, and a mismatch shows the wrong-number toast.
         */
        private boolean checkMobile(String mobile) {
            if (TextUtils.isEmpty(mobile)) {
                return false;
            }
            Pattern pattern = Pattern.compile(PrefKeys.PHONE_REGEX);
            Matcher matcher = pattern.matcher(mobile);
            boolean result = matcher.matches();
            if (!matcher.matches()) {
                App.getInstance().showZhixinToastResIcon(R.string.login_mobile_wrong, 0);
            }
            return result;
        }


        /**
         * Any positive value marks a countdown and shows it on the button; 0 ends it, re-enables
         * the button and restores its label. Example: 3 shows the three-second resend label with
         * countingDown true, then 0 brings back the send label. Disabling during the countdown
         * comes through the activity's setSendEnabled.
         */
        public void showCountdown(long seconds) {
            if (seconds > 0) {
                countingDown = true;
            } else {
                countingDown = false;
            }
            sendIdentifyButton.setText(seconds + "秒后重发");
            if (seconds == 0) {
                sendIdentifyButton.setEnabled(true);
                sendIdentifyButton.setText(R.string.login_send_identify);
            }
        }

        @Override
        public void setSubmitting(boolean submitting) {
            progressContainer.setVisibility(submitting ? View.VISIBLE : View.GONE);
            confirmButton.setText(submitting ? "" : "完成");
        }

        @Override
        public <T> Observable.Transformer<T, T> bindLifecycle() {
            return NewRegisterActivity.this.bindToLifecycle();
        }

        @Override
        public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindUntilEvent(@NonNull com.trello.rxlifecycle.android.ActivityEvent event) {
            return NewRegisterActivity.this.bindUntilEvent(event);
        }

        @Override
        public void showData(BindPhoneContract.BindPhonePresenter presenter) {
        }

        /**
         * Checks run in this order and the first failure stops: role, nickname empty, nickname
         * over 16, phone format, code empty, password rule. Only the code check fails silently;
         * each of the others shows a toast.
         */
        private void submit() {
            if (registerPresenter == null) {
                return;
            }
            String role = step1Holder.getSelectedRole();
            String nickName = step2Holder.getNickname();
            String mobile = mobileInput.getText().toString().trim();
            String identifyCode = identifyInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            if (TextUtils.isEmpty(role)) {
                App.getInstance().showZhixinToastIcon("请选择身份", 0);
                return;
            }

            if (TextUtils.isEmpty(nickName)) {
                App.getInstance().showZhixinToastIcon("请输入昵称", 0);
                return;
            }
            
            // Catches nicknames longer than 16 characters after trimming, e.g. 17 characters is
            // rejected.
            if (nickName.length()>16){
                App.getInstance().showZhixinToastIcon("昵称长度超出限制", 0);
                return;
            }

            if (!checkMobile(mobile)) {
                return;
            }

            if (TextUtils.isEmpty(identifyCode)) {
                return;
            }

            if (!PasswordValidator.isValidPassword(password)) {
                App.getInstance().showZhixinToastResIcon(R.string.login_password_wrong, 0);
                return;
            }

            Logger2.log(TAG, String.format("role: %1$s, nickName: %2$s, mobile: %3$s, identifyCode: %4$s", role, nickName, mobile, identifyCode));
            // Argument order is mobile, code, password, nickname, role; the result arrives in
            // showBoundAccount or showMessage.
            registerPresenter.bindPhone(mobile, identifyCode, password, nickName, role);
        }

        @Override
        public void showBoundAccount(UserInfo account) {
            App.getInstance().setInfoComplete(account.is_complete());
            if (!account.is_complete()) {
                Intent mainIntent = new Intent(NewRegisterActivity.this, MainActivity.class);
                Intent pinfoIntent = PerfectInfoTipActivity.createSignupSuccessIntent(NewRegisterActivity.this, account);
                ActivityUtil.startActivities(NewRegisterActivity.this, mainIntent, pinfoIntent);
            } else {
                MainActivity.launchMain(NewRegisterActivity.this);
            }
            NewRegisterActivity.this.sendBroadcast(new Intent("finish_me"));

            // analytics
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", account.getUser_id());
            map.put("角色", account.getRoleStr());
            // Empty strings are reported as <null>; the graduation year is reported as <null> when
            // the role is 2.
            map.put("性别", "".equals(account.getGenderStr()) ? "<null>" : account.getGenderStr());
            map.put("省份", "".equals(account.getProvince()) ? "<null>" : account.getProvince());
            map.put("学校", "".equals(account.getSchool()) ? "<null>" : account.getSchool());
            map.put("毕业时间", account.getRole()==2?"<null>":account.getGraduation_year());
            AnalyticsTracker.instance.identifyUser(NewRegisterActivity.this, account.getUser_id(), map);
            AnalyticsTracker.instance.login2(account.getUser_id());

            // Clears the six saved progress values so the new account starts with empty progress.
            SpUtil.put(context, PrefKeys.KEY_EXERCISE_PHY_PROGRESS, "");
            SpUtil.put(context, PrefKeys.KEY_EXERCISE_BIO_PROGRESS, "");
            SpUtil.put(context, PrefKeys.KEY_EXERCISE_CHEM_PROGRESS, "");
            SpUtil.put(context, PrefKeys.KEY_STUDY_PHY_PROGRESS, "");
            SpUtil.put(context, PrefKeys.KEY_STUDY_BIO_PROGRESS, "");
            SpUtil.put(context, PrefKeys.KEY_STUDY_CHEM_PROGRESS, "");

            HashMap<String, Object> map2 = new HashMap<>();
            map2.put("注册结果", "成功");
            AnalyticsTracker.instance.trackEvent(context, "注册_步骤3_完成_点击", map2);

            finish();
        }

        @Override
        public void showMessage(String message) {
            App.getInstance().showZhixinToastIcon(message, 0);

            // analytics
            HashMap<String, Object> map = new HashMap<>();
            map.put("注册结果", "失败");
            AnalyticsTracker.instance.trackEvent(context, "注册_步骤3_完成_点击", map);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the role images once the activity is being destroyed.
        step1Holder.recycleBitmaps();
    }

    @Override
    public FragmentManager provideFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return bindToLifecycle();
    }

    /**
     * The SmsPresenter's countdown ticks are passed to page three, which owns the send button.
     */
    @Override
    public void showCountdown(long seconds) {
        step3Holder.showCountdown(seconds);
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        // Lets the presenter enable or disable the send button directly, independent of the
        // countdown state.
        step3Holder.sendIdentifyButton.setEnabled(enabled);
    }

    @Override
    public void showError(String message) {
        // Every error is shown; a message containing 已存在 is also recorded as a send result for a
        // phone that is already registered.
        App.getInstance().showZhixinToastIcon(message, 0);

        if (!TextUtils.isEmpty(message) && message.contains("已存在")){
            // 注册_步骤3_发送验证码_点击
            HashMap<String, Object> map = new HashMap<>();
            map.put("发送结果", "手机已注册");
            AnalyticsTracker.instance.trackEvent(NewRegisterActivity.this, "注册_步骤3_发送验证码_点击", map);
        }
    }

    @Override
    public void dismissDialog() {
        // 注册_步骤3_发送验证码_点击
        HashMap<String, Object> map = new HashMap<>();
        map.put("发送结果", "成功");
        AnalyticsTracker.instance.trackEvent(NewRegisterActivity.this, "注册_步骤3_发送验证码_点击", map);
    }

    @Override
    public void showData(AccountContract.AccountPresenter presenter) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
