package br.com.renvelia.revendas.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.BaseListAdapter;
import br.com.renvelia.revendas.adapter.HomeAdapter;
import br.com.renvelia.revendas.list.MenuEntry;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.views.activity.ChatRevendaActivity;
import br.com.renvelia.revendas.views.activity.LeadsActivity;
import br.com.renvelia.revendas.views.activity.StatisticsActivity;
import br.com.renvelia.revendas.views.activity.StockActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Home menu: one card per screen. The chat card comes first because only entry 0 carries a badge;
 * ChatRevendaActivity hands its unanswered count back under "ordem".
 */
public class HomeFragment extends BaseFragment {

    private HomeAdapter adapter;
    private MenuEntry chat;
    private TextView userLabelText;
    private String userLabel;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        userLabelText = view.findViewById(R.id.txt_user_label);
        userLabelText.setText(userLabel);

        adapter = new HomeAdapter(MenuEntry.class, new BaseListAdapter.ItemSelectedListener<MenuEntry>() {
            @Override
            public void onItemSelected(MenuEntry entry) {
                startActivityForResult(new Intent(getActivity(), entry.getTarget()), 0);
            }
        });
        adapter.setItems(createEntries());

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    private List<MenuEntry> createEntries() {
        List<MenuEntry> entries = new ArrayList<>();
        chat = new MenuEntry("Chat", "Conversas com os interessados", R.drawable.ic_email_black_24dp, ChatRevendaActivity.class);
        // The session's visible flag is the plan's chat switch.
        chat.setEnabled(new SessionDao().getSession(getActivity()).isVisible());
        entries.add(chat);
        entries.add(new MenuEntry("Estoque", "Veículos anunciados", R.drawable.carros, StockActivity.class));
        entries.add(new MenuEntry("Estatísticas", "Desempenho dos anúncios", R.drawable.ic_insert_chart_black_24dp, StatisticsActivity.class));
        entries.add(new MenuEntry("Leads", "Contatos recebidos", R.drawable.ic_call_black_24dp, LeadsActivity.class));
        return entries;
    }

    /**
     * Called once the plan's limits are stored in the session: shows the label and re-reads the
     * chat switch of the chat card. While another tab shows, the fragment is detached: the label is
     * kept and both are read again when its view is created.
     */
    public void setUserLabel(String label) {
        userLabel = label;
        if (userLabelText != null && isAdded()) {
            userLabelText.setText(label);
            chat.setEnabled(new SessionDao().getSession(getActivity()).isVisible());
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ordem")) {
            adapter.setBadgeNumber(data.getIntExtra("ordem", 0));
        }
    }
}
