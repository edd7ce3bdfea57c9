/*
 * Runs a looping "recommending" animation inside a view tree passed in by the caller: an arcs
 * widget, a spinning circle, a dotted loading label and six labels that fly out with random text.
 * startAnim sets the running flag and starts every piece once. Each fly-out animation then
 * restarts itself from its end callback for as long as the flag stays true. A Handler message
 * repeats every 600 ms to cycle the dots. stopAnim clears the flag before clearing the animations,
 * so none of the loops restart.
 */
package com.fenrevan.finaassistant.common.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenrevan.finaassistant.widget.Arcs;
import com.fenrevan.jinduoduo100.R;

import java.util.Random;

/**
 * 机器人动画
 */
public class RobotAnimManager {

    //Arcs控件
    private Arcs arcs;
    //加载提示文本
    private TextView mload;
    //大圆转
    private View rotate;
    //飞出文本的六个控件
    private TextView leftTop,rightTop,leftButtom,rightButtom,top,buttom;
    //加载提示的循环文本
    String[] points={"正在推荐.","正在推荐..","正在推荐..."};
    //飞出的文本
    String[] textFlys=null;
    /**
     * Loaded once and reused: each fly-out animation is restarted on the same label, so its
     * listener and start offset carry over between runs.
     */
    private Animation animRotate,animSetTranslate1,animSetTranslate2,animSetTranslate3,animSetTranslate4,animSetTranslate5,animSetTranslate6;
    /**
     * Counts ticks of the loading label; taken modulo 3 to pick a string from points, and never
     * reset, so a restart continues the cycle where it stopped.
     */
    private int currentPoints=0;
    /**
     * Shared by startAnim, stopAnim and every end callback; it makes start and stop run at most
     * once in a row and decides whether a finished fly-out restarts.
     */
    private boolean isAnimRun=false;
    //上下文
    private Context context;
    /**
     * All views are looked up under this root, so its layout must contain every id used in
     * initView.
     */
    private View rootView;
    private Random random;

    /**
     * The calls must stay in this order: the listeners reference both the views and the animation
     * objects created by the two earlier init steps.
     */
    public RobotAnimManager(Context context,View rootView){
        this.context=context;
        this.rootView=rootView;
        this.textFlys=context.getResources().getStringArray(R.array.robotTextFlying);
        this.random=new Random();
        initView();
        initAnimation();
        initListener();
    }


    private void initView(){
        arcs=(Arcs)rootView.findViewById(R.id.iv_robot_anim_scale);
        rotate=rootView.findViewById(R.id.ic_robot_anim_rotate);
        mload=(TextView)rootView.findViewById(R.id.tv_robot_anim_point);
        leftTop=(TextView)rootView.findViewById(R.id.tv_robot_anim_1);
        rightTop=(TextView)rootView.findViewById(R.id.tv_robot_anim_2);
        top=(TextView)rootView.findViewById(R.id.tv_robot_anim_5);
        leftButtom=(TextView)rootView.findViewById(R.id.tv_robot_anim_3);
        rightButtom=(TextView)rootView.findViewById(R.id.tv_robot_anim_4);
        buttom=(TextView)rootView.findViewById(R.id.tv_robot_anim_6);
    }

    private void initAnimation(){
        animRotate= AnimationUtils.loadAnimation(context, R.anim.rotate_robot);
        animSetTranslate1=AnimationUtils.loadAnimation(context, R.anim.set_robot_translate1);
        animSetTranslate2=AnimationUtils.loadAnimation(context, R.anim.set_robot_translate2);
        animSetTranslate3=AnimationUtils.loadAnimation(context, R.anim.set_robot_translate3);
        animSetTranslate4=AnimationUtils.loadAnimation(context, R.anim.set_robot_translate4);
        animSetTranslate5=AnimationUtils.loadAnimation(context, R.anim.set_robot_translate5);
        animSetTranslate6=AnimationUtils.loadAnimation(context, R.anim.set_robot_translate6);
    }

    /**
     * Six listeners follow the same pattern: new random text on start, then on end a blank label,
     * a fresh random delay and a restart. This keeps each label flying out on its own loop with
     * varied timing.
     */
    private void initListener(){

        animSetTranslate5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Picks an index from 1 to length-1 (length 5 gives nextInt(4)+1, i.e. 1 to 4), so
                // the resource array needs at least two entries or nextInt throws.
                top.setText(textFlys[getRandom(textFlys.length - 1)]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checked here because stopAnim clears the animation, which can end it; without
                // the flag the label would start again right after being stopped.
                if(isAnimRun){
                    top.setText("");
                    // Delays the next pass by 1 to 300 ms so the six labels drift out of sync
                    // instead of flying together.
                    animSetTranslate5.setStartOffset(getRandom(300));
                    top.startAnimation(animSetTranslate5);
                }
            }
        });

        animSetTranslate6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                buttom.setText(textFlys[getRandom(textFlys.length - 1)]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isAnimRun){
                    buttom.setText("");
                    animSetTranslate6.setStartOffset(getRandom(300));
                    buttom.startAnimation(animSetTranslate6);
                }
            }
        });

        animSetTranslate1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                leftTop.setText(textFlys[getRandom(textFlys.length - 1)]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isAnimRun) {
                    leftTop.setText("");
                    animSetTranslate1.setStartOffset(getRandom(300));
                    leftTop.startAnimation(animSetTranslate1);
                }
            }
        });

        animSetTranslate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rightTop.setText(textFlys[getRandom(textFlys.length - 1)]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isAnimRun) {
                    rightTop.setText("");
                    animSetTranslate2.setStartOffset(getRandom(300));
                    rightTop.startAnimation(animSetTranslate2);
                }
            }
        });

        animSetTranslate3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                leftButtom.setText(textFlys[getRandom(textFlys.length - 1)]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isAnimRun) {
                    leftButtom.setText("");
                    animSetTranslate3.setStartOffset(getRandom(300));
                    leftButtom.startAnimation(animSetTranslate3);
                }
            }
        });

        animSetTranslate4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rightButtom.setText(textFlys[getRandom(textFlys.length - 1)]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isAnimRun) {
                    rightButtom.setText("");
                    animSetTranslate4.setStartOffset(getRandom(300));
                    rightButtom.startAnimation(animSetTranslate4);
                }
            }
        });
    }


    //返回 1 到 rand 之间的随机数
    private int getRandom(int rand) {
        // Returns a value from 1 to rand inclusive; rand must be positive, because Random.nextInt
        // throws on zero or a negative bound.
        return random.nextInt(rand) + 1;
    }


    /**
     * Calling it again while running does nothing, so the dot message is never queued twice.
     */
    public void startAnim(){
        if(!isAnimRun) {
            isAnimRun = true;
            arcs.startAnim();
            // Starts the dot cycle: the first tick comes 600 ms later, and the handler queues each
            // following one itself.
            handler.sendEmptyMessageDelayed(100,600);
            rotate.startAnimation(animRotate);
            leftTop.startAnimation(animSetTranslate1);
            rightTop.startAnimation(animSetTranslate2);
            leftButtom.startAnimation(animSetTranslate3);
            rightButtom.startAnimation(animSetTranslate4);
            top.startAnimation(animSetTranslate5);
            buttom.startAnimation(animSetTranslate6);
        }
    }


    /**
     * 停止动画
     */
    public void stopAnim(){
        // The flag is cleared first so that any end callbacks fired by clearAnimation below see
        // false and do not restart their labels.
        if(isAnimRun) {
            isAnimRun = false;
            arcs.stopAnim();
            // Removes the pending dot tick; since each tick queues the next, this ends the cycle.
            handler.removeMessages(100);
            rotate.clearAnimation();
            mload.clearAnimation();
            leftTop.clearAnimation();
            rightTop.clearAnimation();
            leftButtom.clearAnimation();
            rightButtom.clearAnimation();
            top.clearAnimation();
            buttom.clearAnimation();
        }
    }

    /**
     * Made with no Looper argument, so it binds to the thread that constructs this object. It
     * touches views, so that must be the UI thread. It handles any message the same way, whatever
     * its what value.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // With currentPoints at 4, 4%3 = 1 shows "正在推荐.."; the text steps through one, two and
            // three dots.
            mload.setText(points[currentPoints%3]);
            currentPoints++;
            // Reuses what value 100 so that stopAnim's removeMessages(100) cancels this follow-up
            // tick.
            handler.sendEmptyMessageDelayed(100, 600);
        }
    };
}
