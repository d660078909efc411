/*
 * Shows a fixed notice of terms of service in an Activity and lets the user leave it or move on to
 * a second notice screen. onCreate inflates the layout, wires two click targets and fills a
 * TextView with text built in code. The back icon calls the static closeNote, which finishes this
 * screen. The text button calls openPrivateNoteForm, which starts PrivateNoteForm on top of it.
 * Both helpers take the TkNote instance because they are static and hold no state of their own.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 服务协议和隐私政策
 */
public class TkNote extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; otherwise they return null
        // and the setOnClickListener calls throw.
        setContentView(R.layout.activity_tk_note);

        // The icon goes through the static helper rather than calling finish() here, so closing
        // this screen is handled in one place.
        ImageView tk_note_head_back_iv = findViewById(R.id.activity_tk_note_view_title_back_iv);//函数里有finish()语句
        tk_note_head_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TkNote.closeNote(TkNote.this);
            }
        });

        // TkNote stays on the back stack under PrivateNoteForm, so pressing back there returns to
        // this notice.
        TextView pbtn_tv = findViewById(R.id.tk_pbtn_tv);
        pbtn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TkNote.openPrivateNoteForm(TkNote.this);
            }
        });

        // The whole notice is built once per onCreate. A blank line ("\n\n") separates sections
        // and a single "\n" separates items within a section. The text is hard-coded rather than
        // taken from string resources, so any change to the wording is made in this chain.
        TextView tk_note1_tv = findViewById(R.id.tk_note1_tv);
        tk_note1_tv.setText(
                new StringBuilder()
                        .append("欢迎使用李明八字排盘宝安卓版").append("(简称'本应用')及其提供的服务，为了更好的使用本应用，请你必须仔细阅读八字排盘宝《服务协议》和《隐私政策》中的条款").append("(简称'该条款')，尤其是其中的免责部分。本应用的使用和该条款是不可分割的，用户同意该条款才能使用本应用，否则无权使用。")
                        .append("用户一旦使用本应用即视为同意该条款。").append("若用户不同意该条款，应当立即停止使用本应用。本应用有权在使用过程中，根据需要更新条款，若用户不同意修改后的条款，应当立即停止使用本应用。")
                        .append("\n" + "\n")

                        .append("《服务协议》")
                        .append("\n" + "\n")

                        .append("1.关于应用").append("\n")
                        .append("本应用是一款融八字排盘、八字交流和八字分析与一体的软件，功能简洁实用，高效优雅。").append("\n" + "\n")

                        .append("2.八字排盘").append("\n")
                        .append("排盘是本应用的基本功能之一，用户无需注册即可使用该功能。本应用的排盘结果是一种参考，并不保证排盘结果的正确性，用户需要自行辨识，由排盘产生的一切后果与本应用无关。").append("\n" + "\n")

                        .append("3.案例收藏").append("\n")
                        .append("案例收藏是本应用的基本功能之一，为方便用户收集整理八字案例，本应用支持两种收藏：" + "\n")
                        .append("(1)本地收藏和排盘记录，用户无需注册即可使用该功能。案例数据本地存储，因此，数据会受到多方的威胁，本应用无法确保本地收藏数据的安全性，本应用不承担使用过程中(包括升级)本地收藏(排盘记录)数据的损坏、丢失的责任。" + "\n")
                        .append("(2)网络收藏，用户需注册，并成为会员才可使用该功能。案例数据存储在应用的后台云数据库中，本应用将尽最大努力确保网络收藏数据的安全性，但不能绝对取保数据的安全性，也不承担该网络收藏数据的损坏、丢失的责任。" + "\n")
                        .append("注：任何电子信息的存储形式都不能确保绝对安全，本应用诚挚的提醒用户：及时做好纸质收藏备份，尤其是对于有价值的好案例。")
                        .append("\n" + "\n")

                        .append("4.用户注册").append("\n")
                        .append("本应用的部分功能需要用户注册，并登录后才能使用。用户注册时必须提供本人的电话号码，并确保自己已经年满18周岁。")
                        .append("\n" + "\n")

                        .append("5.分析娱乐").append("\n")
                        .append("本应用提供两种分析功能，简单分析和称骨测算，这两个功能均为娱乐性测算，旨在交流学习和闲暇娱乐。用户切勿迷信测算结果，测算功能产生的一切后果，与本应用无关。")
                        .append("\n" + "\n")

                        .append("6.数据安全").append("\n")
                        .append("本应用会尽一切合理的努力保障用户在使用过程中的数据安全存储，但本应用不能就此完全确保，包括但不限于以下形式：" + "\n")
                        .append("(1)本应用不对用户使用过程中相关数据的删除或储存失败负责；" + "\n")
                        .append("(2)本应用有权根据实际情况自行决定用户数据的最长储存期限，用户可根据自己的需要自行备份相关数据。" + "\n")
                        .append("(3)如果用户注销或因为其他违法原因导致服务被终止或取消，本应用可从服务器上永久地删除该用户的数据。")
                        .append("\n" + "\n")

                        .append("7.会员服务").append("\n")
                        .append("(1)本应用的部分功能属于会员专属功能，在试用期结束后，需要用户升级为会员后才能完整使用；" + "\n")
                        .append("(2)会员专属功能服务期限设定在会员有效期限内，且不超过本应用的存在期限，即本应用因为某种原因彻底下架或终止服务或该项业务终止，则会员服务自动终止。")
                        .append("\n" + "\n")

                        .append("8.用户禁忌").append("\n")
                        .append("用户使用本应用过程中，不得从事以下行为，包括但不限于：" + "\n")
                        .append("(1)发布、传播违反国家法律、危害国家安全统一、社会稳定、公序良俗、社会公德以及侮辱、诽谤、淫秽、暴力的内容；" + "\n")
                        .append("(2)发布虚构八字、事实、隐瞒真相以误导、欺骗他人；" + "\n")
                        .append("(3)从事其他违反法律法规、政策及公序良俗、社会公德等的行为；" + "\n")
                        .append("用户从事以上行为，一经发现，本应用有权在不通知用户的情况下，对用户的账号进行禁用或删除，并视情况进行法律途经的处理。").toString());
    }

    //从八字排盘宝软件中关闭 TkNote 活动
    public static void closeNote(TkNote note) {
        // finish() removes the activity. No result is set, so an activity that started this one
        // for a result gets RESULT_CANCELED.
        note.finish();
    }

    //用于查看服务协议对应的隐私政策
    public static void openPrivateNoteForm(TkNote note) {
        // This is an explicit intent with no extras, so PrivateNoteForm gets no data from this
        // screen. Because the context is an Activity, no new-task flag is needed.
        Intent open_private_web = new Intent(note, PrivateNoteForm.class);
        note.startActivity(open_private_web);
    }
}
