/*
 * Fragment that draws one Question as text plus a RadioGroup and reports each choice through
 * OnAnswerSelectedListener, which the host activity must implement. The host calls setQuestion and
 * setPosition before the view is built. onAttach then takes the listener from the context, and
 * onCreateView builds one radio button per option.
 */
package com.nortazo.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortazo.currentaffairs.R;
import com.nortazo.model.Question;

/**
 * One page of the test: a question's text and its options. Choosing an option tells the activity
 * its 1-based number for this page's position.
 */
public class QuestionFragment extends Fragment {
    private Question question;
    private int position;
    /**
     * This is the host activity; the cast in onAttach throws ClassCastException if the host does
     * not implement the interface.
     */
    private OnAnswerSelectedListener listener;

    public interface OnAnswerSelectedListener {
        void onItemSelected(int position, int answer);
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnAnswerSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        ((TextView) view.findViewById(R.id.tvQuestion)).setText(question.getQuestion());
        RadioGroup options = (RadioGroup) view.findViewById(R.id.rgOptions);
        // For options 4, 5, 6 and 7 the buttons get ids 1 to 4, so choosing 7 reports answer 4.
        for (int i = 0; i < question.getOptions().size(); i++) {
            RadioButton option = new RadioButton(getContext());
            // The option's number is its view id, so the checked id is the answer.
            option.setId(i + 1);
            option.setText(question.getOptions().get(i));
            options.addView(option);
        }
        options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // position comes from setPosition, so the host can tell which page's answer
                // changed; a later choice on the same page is reported again.
                listener.onItemSelected(position, checkedId);
            }
        });
        return view;
    }
}
