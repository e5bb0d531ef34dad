/*
 * Shows a quiz question's answers between two blank spacer rows at the top and two at the bottom,
 * whose minimum heights come from setHeaderHeight and setFooterHeight. With N answers there are N
 * + 4 rows and answer row p reads index p - 2, so three answers give seven rows: spacers at 0, 1,
 * 5 and 6 and answers at 2 to 4. While the question is unanswered, a tap on an answer sends its id
 * to the listener. Once it is answered, rows are coloured as right or wrong, the selected answer
 * is checked and taps do nothing.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.model.QuizAnswer;
import com.melmevel.model.QuizQuestion;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;

import java.util.List;

public class QuizAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Interface Listener
     */
    public interface QuizAnswerListener {
        void onAnswerSelected(String selectedAnswer);
    }

    /**
     * Global var
     */
    private Context mContext;
    /**
     * The question's own answer list; its size fixes the row count.
     */
    private List<QuizAnswer> mAnswers;
    private QuizAnswerListener mListener;
    /**
     * Starts at 0 until setHeaderHeight is called.
     */
    private int mHeaderHeight;
    private int mFooterHeight;
    private QuizQuestion mQuizQuestion;

    private static final int VIEWHOLDER_TYPE_HEADER = 0;
    private static final int VIEWHOLDER_TYPE_ANSWER = 1;
    private static final int VIEWHOLDER_TYPE_NAVIGATION = 2;

    /**
     * quizQuestion must not be null, since its answers are read at once.
     */
    public QuizAnswerAdapter(Context context, QuizQuestion quizQuestion, QuizAnswerListener listener) {
        mContext = context;
        mQuizQuestion = quizQuestion;
        mAnswers = mQuizQuestion.answers;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEWHOLDER_TYPE_HEADER:
            case VIEWHOLDER_TYPE_NAVIGATION:
                // Header and footer spacers share one holder class around a plain View that has no
                // content.
                holder = new EmptyViewHolder(new View(mContext));
                break;
            case VIEWHOLDER_TYPE_ANSWER:
                View viewAnswer = View.inflate(mContext, R.layout.quiz_answer_cell, null);
                holder = new AnswerViewHolder(viewAnswer);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position rather than taken from the holder, so the cast
        // below must match what onCreateViewHolder built for that type.
        int viewHolderType = getItemViewType(position);

        switch (viewHolderType) {
            case VIEWHOLDER_TYPE_HEADER:
                ((EmptyViewHolder) holder).bind(mHeaderHeight);
                break;
            case VIEWHOLDER_TYPE_ANSWER:
                // Two header spacers come first, so row 2 shows answer 0.
                int getPosition = position - 2;
                ((AnswerViewHolder) holder).bind(mAnswers.get(getPosition));
                break;
            case VIEWHOLDER_TYPE_NAVIGATION:
                ((EmptyViewHolder) holder).bind(mFooterHeight);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first; since the count is always at least 4, the header and footer
        // rows never overlap.
        if(position == 0 || position == 1) {
            return VIEWHOLDER_TYPE_HEADER;
        } else if(position == getItemCount()-1 || position == getItemCount()-2) {
            return VIEWHOLDER_TYPE_NAVIGATION;
        } else {
            return VIEWHOLDER_TYPE_ANSWER;
        }
    }

    @Override
    public int getItemCount() {
        // With no answers the list is just the four spacer rows.
        int totalItem = mAnswers.size();

        // + 2 for header
        // + 2 for navigation
        return totalItem + 4;
    }

    /**
     * The whole list is refreshed so both header spacers rebind with the new minimum height.
     */
    public void setHeaderHeight(int headerHeight) {
        mHeaderHeight = headerHeight;
        notifyDataSetChanged();
    };

    /**
     * Same refresh for the two footer spacers.
     */
    public void setFooterHeight(int footerHeight) {
        mFooterHeight = footerHeight;
        notifyDataSetChanged();
    };

    /**
     * Holders
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private View mItemView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
        }

        /**
         * Only a minimum height is set, so the spacer reserves that much space.
         */
        public void bind(int height) {
            mItemView.setMinimumHeight(height);
        }
    }

    private class AnswerViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mText;
        private LinearLayout mCardView;
        private CheckBox mCheckBox;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            mCardView = (LinearLayout) itemView.findViewById(R.id.llCardView);
            mText = (TextView) itemView.findViewById(R.id.tvAnswer);
            mImage = (ImageView) itemView.findViewById(R.id.ivAnswerImage);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.cbSelected);
        }

        /**
         * Background, click listener and checkbox are reset first, so a recycled row keeps nothing
         * from the answer it showed before.
         */
        public void bind(final QuizAnswer answer) {
            mCardView.setBackgroundResource(R.color.spot_feed_cover_text_color);
            mCardView.setOnClickListener(null);
            mCheckBox.setChecked(false);

            if(mQuizQuestion.answered) {
                // isAnswer is tested first, so a selected correct answer gets the right colour and
                // only a selected wrong one gets the wrong colour.
                if(answer.isAnswer) {
                    mCardView.setBackgroundResource(R.color.quiz_right);
                } else if (answer.isSelected) {
                    mCardView.setBackgroundResource(R.color.quiz_wrong);
                }

                if(answer.isSelected) {
                    mCheckBox.setChecked(true);
                }

            } else {
                // Taps work only while unanswered; a click changes no state here, and the answered
                // look appears only after mQuizQuestion.answered is set and the rows are bound
                // again.
                mCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null) mListener.onAnswerSelected(answer.id);
                    }
                });
            }



            // Called for every answer row whatever its image URL; the text is set after it.
            ImageUtils.getInstance().loadImage(mContext, mImage, answer.imageUrl);
            mText.setText(answer.text);
        }
    }
}
