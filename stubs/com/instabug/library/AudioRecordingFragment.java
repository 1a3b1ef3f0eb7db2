// Stand-in for Instabug's AudioRecordingFragment (the Instabug SDK is not served): records the microphone into the
// given file with MediaRecorder; the second tap stops, closes the sheet and hands the file to the listener.
package com.instabug.library;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.IOException;

public class AudioRecordingFragment extends Fragment implements View.OnClickListener {

    private String path;
    private Listener listener;
    private MediaRecorder recorder;
    private TextView button;

    public static AudioRecordingFragment newInstance(String path, Listener listener) {
        AudioRecordingFragment fragment = new AudioRecordingFragment();
        fragment.path = path;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        button = new TextView(getActivity());
        button.setBackgroundColor(Color.WHITE);
        button.setPadding(48, 48, 48, 48);
        button.setText(R.string.instabug_str_record_audio);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(path);
                recorder.prepare();
                recorder.start();
                button.setText(R.string.instabug_str_stop_recording);
            } catch (IOException | RuntimeException e) {
                InstabugSDKLogger.e(this, "Audio recording failed", e);
                recorder.release();
                recorder = null;
                getFragmentManager().popBackStack();
            }
        } else {
            recorder.stop();
            recorder.release();
            recorder = null;
            getFragmentManager().popBackStack();
            listener.onAudioRecorded(path, new File(path).getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public interface Listener {
        void onAudioRecorded(String path, String title);
    }
}
