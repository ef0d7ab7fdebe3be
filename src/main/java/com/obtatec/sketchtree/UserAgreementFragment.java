/*
 * Builds a dialog fragment showing one sentence with two red, underlined, tappable phrases that
 * open the terms and privacy pages in SimpleWebViewActivity, plus two buttons whose taps are
 * forwarded to listeners the caller sets. initUI binds the views, picks the Chinese or English
 * sentence from the Language string resource, wires the taps, and turns off back-press and
 * outside-touch dismissal. onResume reapplies a fixed window width each time the dialog comes
 * back.
 */
package com.obtatec.sketchtree;

import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtatec.sketchtree.env.DipPixelUtil;
import com.zy.gpunodeslib.ResourcesUtils;

public class UserAgreementFragment extends BaseDialogFragment {

    /**
     * Callers create the fragment here so the no-title dark style is set before the dialog exists;
     * the two setters below return this so listeners can be chained onto the result.
     */
    public static UserAgreementFragment newInstance() {
        UserAgreementFragment fragment = new UserAgreementFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.AlertDialog_Dark);
        return fragment;
    }

    /**
     * View references assigned in initUI; they stay null until it has run.
     */
    TextView mAgreementGoUserTerms;
    TextView mAgreementTvGoAll;
    TextView mAgreementTvOnlyScan;
    TextView mAgreementTvAgree;

    /**
     * Caller-supplied handlers; either may stay null, in which case the matching button tap does
     * nothing.
     */
    private View.OnClickListener mOnClickOnlyScanListener = null;
    private View.OnClickListener mOnClickAgreeListener = null;

    @Override
    protected void initUI(View container) {
        super.initUI(container);

        mAgreementTvGoAll = container.findViewById(R.id.agreement_tv_go_all);
        mAgreementGoUserTerms = container.findViewById(R.id.agreement_tv_go_user_terms);
        mAgreementTvOnlyScan = container.findViewById(R.id.agreement_tv_only_scan);
        mAgreementTvAgree = container.findViewById(R.id.agreement_tv_agree);

        // Compares the localized Language resource with "cn"; any other value falls back to the
        // English sentence.
        if (getString(R.string.Language).equals("cn")) {
            SpannableString clickableSpan = getCNClickableSpan();
            mAgreementTvGoAll.setText(clickableSpan);
        } else {
            SpannableString clickableSpan = getENClickableSpan();
            mAgreementTvGoAll.setText(clickableSpan);
        }
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        mAgreementTvGoAll.setMovementMethod(LinkMovementMethod.getInstance());

        mAgreementTvOnlyScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOnlyScan(view);
            }
        });
        mAgreementTvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAgree(view);
            }
        });

        // getDialog can return null, hence the check; with both cancel paths off, back presses and
        // outside taps leave the dialog open, so the two buttons are the way forward.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Offsets are char indexes into the 25-character sentence, end exclusive: 16 to 20 covers the
     * four characters naming the user agreement, and 21 to 25 covers the last four naming the
     * privacy policy, with index 20 left plain between them. Editing the text means recounting
     * these, or setSpan styles the wrong characters or throws when past the end.
     */
    private SpannableString getCNClickableSpan() {
        String aTxt = "使用该软件，即表示您同意该软件的用户协议和隐私政策";

        SpannableString spanNormal = new SpannableString(aTxt);
        spanNormal.setSpan(new UnderlineSpan(), 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                onClickGoUserTerms(textView);
            }
        }, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 0xffff0000 is opaque red in ARGB; the same color is used for both links in both
        // languages.
        spanNormal.setSpan(new ForegroundColorSpan(0xffff0000), 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new UnderlineSpan(), 21, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                onClickGoPrivacy(textView);
            }
        }, 21, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new ForegroundColorSpan(0xffff0000), 21, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanNormal;
    }

    /**
     * Offsets match the literal: "Terms of Service" starts at index 22 and is 16 characters long,
     * ending at 38; "Privacy Policy" starts at 43 and is 14 characters long, ending at 57, which
     * is the string's length.
     */
    private SpannableString getENClickableSpan() {
        String aTxt = "You can view the full Terms of Service and Privacy Policy";

        SpannableString spanNormal = new SpannableString(aTxt);
        int termsStart = 22;
        int termsEnd = 38;
        int privacyStart = 43;
        int privacyEnd = 57;
        spanNormal.setSpan(new UnderlineSpan(), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                onClickGoUserTerms(textView);
            }
        }, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new ForegroundColorSpan(0xffff0000), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                onClickGoPrivacy(textView);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanNormal.setSpan(new ForegroundColorSpan(0xffff0000), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanNormal;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_agreement;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWindowSize();
    }

    /**
     * Width comes from DipPixelUtil.dip2px(328) while height wraps the content; it runs from
     * onResume, after the dialog has been created.
     */
    private void setWindowSize() {
        int w = DipPixelUtil.dip2px(328);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Title and address both come from string resources through ResourcesUtils and are passed,
     * with the hosting activity, to SimpleWebViewActivity.
     */
    public void onClickGoPrivacy(View view) {
        SimpleWebViewActivity.startActivity(getActivity(), ResourcesUtils.getString(R.string.private_agreement_title), ResourcesUtils.getString(R.string.private_agreement_address));
    }

    public void onClickGoUserTerms(View view) {
        SimpleWebViewActivity.startActivity(getActivity(), ResourcesUtils.getString(R.string.user_terms_title), ResourcesUtils.getString(R.string.private_user_terms_address));
    }

    /**
     * Only forwards the tap when a listener was set; the fragment itself neither dismisses nor
     * changes any state here.
     */
    public void onClickOnlyScan(View view) {
        if (mOnClickOnlyScanListener != null) {
            mOnClickOnlyScanListener.onClick(view);
        }
    }

    public void onClickAgree(View view) {
        if (mOnClickAgreeListener != null) {
            mOnClickAgreeListener.onClick(view);
        }
    }

    /**
     * 点击【仅扫描】监听
     * @param listener 监听
     * @return this
     */
    public UserAgreementFragment setOnClickOnlyScanListener(View.OnClickListener listener) {
        // Replaces any earlier listener; passing null makes the button do nothing.
        mOnClickOnlyScanListener = listener;
        return this;
    }


    /**
     * 点击【同意】监听
     * @param listener 监听
     * @return this
     */
    public UserAgreementFragment setOnClickAgreeListener(View.OnClickListener listener) {
        mOnClickAgreeListener = listener;
        return this;
    }
}
