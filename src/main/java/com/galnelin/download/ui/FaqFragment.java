/*
 * Shows a scrolling list of question and answer panels. onCreateView reads two parallel string
 * arrays from resources and hands them to FaqAdapter. The adapter binds entry i of each array into
 * one faq_item row, and it registers that row's ExpansionLayout with one ExpansionLayoutCollection
 * shared by all rows. The collection is set with openOnlyOne(false), so opening one panel is not
 * set to close the others. The click and onViewReady hooks do nothing.
 */
package com.galnelin.download.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.strings.StringTable;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.galnelin.download.R;
import com.galnelin.download.fragment.SecondaryFragment;

import pro.userx.UserX;

public class FaqFragment extends SecondaryFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    java.lang.String[] titles;
    java.lang.String[] answers;

    public FaqFragment() {
        StringTable.decode(471);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_faq_onliner, container, false);
        // titles and answers are matched by index. The row count comes from titles alone, so
        // answers needs at least as many entries, or binding a later row throws
        // ArrayIndexOutOfBoundsException.
        titles = this.getResources().getStringArray(R.array.faq_titles);
        answers = this.getResources().getStringArray(R.array.faq_answers);
        UserX.addScreenName(FaqFragment.class, StringTable.decode(472));
        this.recyclerView = v.findViewById(R.id.faq_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        FaqAdapter adapter = new FaqAdapter(this.getContext(), titles, answers);
        this.recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    public void onClick(View v) {

    }

    public final static class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

        /**
         * One collection serves every row of this adapter; onBindViewHolder adds each bound row's
         * panel to it.
         */
        private final com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection expansionState = new com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection();
        private java.lang.String[] titles;
        private java.lang.String[] answers;

        public FaqAdapter(Context context, java.lang.String[] titles, java.lang.String[] answers) {
            expansionState.openOnlyOne(false);
            this.titles = titles;
            this.answers = answers;
        }

        @Override
        public int getItemCount() {
            // The row count follows titles only; an empty array gives an empty list.
            return titles.length;
        }

        @Override
        public void onBindViewHolder(FaqViewHolder holder, int position) {
            // The panel is added on every bind, including when RecyclerView rebinds a recycled
            // holder for a new position.
            expansionState.add(holder.getExpansionLayout());
            holder.questionView.setText(titles[position]);
            holder.answerView.setText(answers[position]);
        }

        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return FaqViewHolder.create(parent);
        }

        public final static class FaqViewHolder extends RecyclerView.ViewHolder {
            ExpansionLayout expansionLayout;
            TextView questionView;
            TextView answerView;

            /**
             * The three child views are looked up once per holder, so binding only has to set
             * text.
             */
            public FaqViewHolder(View itemView) {
                super(itemView);
                expansionLayout = itemView.findViewById(R.id.expansionLayout);
                questionView = itemView.findViewById(R.id.faq_question_textview);
                answerView = itemView.findViewById(R.id.faq_answer_textview);
            }

            public static FaqViewHolder create(ViewGroup parent) {
                // The parent is passed so the row gets its layout params, but attachToRoot is
                // false because RecyclerView attaches the row itself.
                return new FaqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item, parent, false));
            }

            public ExpansionLayout getExpansionLayout() {
                return expansionLayout;
            }

        }
    }
}
