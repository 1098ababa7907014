/*
 * Shows one full-screen image taken from a resource id. The page whose image is splash3 also shows
 * a start button, which writes a marker to the "first" preferences, opens MainActivity and
 * finishes the host Activity. The id travels in the arguments Bundle, so a recreated fragment
 * still knows which image to show.
 */
package com.torbefen.track.expert;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MyFragment extends Fragment {
    private int res;
    private View view;
    public void setRes(int res){
        this.res=res;
    }
    public static MyFragment newInstance(int res){
        Bundle bundle = new Bundle();
        bundle.putInt("res",res);
        MyFragment myFragment = new MyFragment();
        myFragment.setArguments(bundle);
        myFragment.setRes(res);
        return myFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments overwrite the value from setRes, so the Bundle is the value that counts
        // after recreation.
        res = getArguments().getInt("res");
        view = inflater.inflate(R.layout.myfragment,container,false);
        AppCompatButton button = view.findViewById(R.id.start);

        // Only the splash3 page wires and shows the button; the other pages show only their image.
        if (res== R.mipmap.splash3){
            button.setOnClickListener(v->{
                SharedPreferences sp = getActivity().getSharedPreferences("first",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor =sp.edit();
                editor.putString("first","xxx");
                editor.commit();
                Intent intent = new Intent(getActivity(),MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            });
            button.setVisibility(View.VISIBLE);
        }
        setImage(res);
        return view;
    }
    /**
     * Needs view, so it works only after onCreateView has inflated the layout.
     */
    public void setImage(int res){
        ImageView imageView = view.findViewById(R.id.loop_image);
        imageView.setImageResource(res);
    }
}
