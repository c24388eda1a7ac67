/*
 * Runs a drill screen for multiplication and division. It builds a 12-key on-screen keypad, loads
 * or generates the expressions up to the chosen limit, and checks the answers typed in. The
 * constructor reads the menu state to choose test mode (0: one resumable pass) or repeat mode (1:
 * endless repetition weighted by past results). onButtonTouch scores each confirmed answer and
 * calls save(), which writes progress, history and statistics files named after complexity. In
 * repeat mode, update() steps a colour animation that next() or onTouchDown ends; setView lays out
 * the keypad and text from the shared fields.
 */
package com.fentanex.multiplication_table;

import android.widget.Toast;

import welritor.dev.EngineCore.Area;
import welritor.dev.EngineCore.Engine;
import welritor.dev.EngineCore.Font;
import welritor.dev.EngineCore.GL2;
import welritor.dev.EngineCore.Image;
import welritor.dev.EngineCore.RGroup;
import welritor.dev.EngineCore.RScreen;
import welritor.dev.EngineCore.Random;
import welritor.dev.EngineCore.RectBounds;
import welritor.dev.EngineCore.Sprite;
import welritor.dev.EngineCore.TextFile;
import welritor.dev.EngineCore.Texture;
import welritor.dev.EngineCore.TextureMgr;
import welritor.dev.EngineCore.Vec2;
import welritor.dev.EngineCore.Vibrator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrainingScreen extends RScreen {
    private Font font = new Font("Cambria55metall");
    private RGroup exp, gtime, gpercent, gcomplexity, res1, res2, res3;
    private RectBounds world;
    private final List<Expression> expressions=new ArrayList<>();
    /**
     * 0 for test mode, 1 when the first line of the menu state file is "repeat".
     */
    private int mode;
    /**
     * Highest first factor passed to generate(); it is also part of every file name this screen
     * reads or writes.
     */
    private int complexity;
    /**
     * Index of the current expression. In test mode it also equals the number of answers given so
     * far.
     */
    private int iexp;
    private Expression expression;
    /**
     * In test mode this is progress, iexp/size; in repeat mode it is the mastery score from
     * percent(). The value 100 with mode 0 marks a finished test, and input and updates are
     * ignored from then on.
     */
    private int percent;
    /**
     * Seconds spent on the current expression. update() adds to it only while no animation runs,
     * and a confirmed answer copies it into expression.time and resets it.
     */
    private float time;
    /**
     * Seconds left in which a second back press leaves the screen; update() counts it down.
     */
    private float confirmedTime=0;
    @Override
    protected void initGL()
    {
        super.initGL();
        GL2.glClearColor( 0.2f, 0.1f, 0.3f, 1.0f);
    }
    @Override
    protected void onBackPressed()
    {
        // A finished test exits at once; otherwise the first press only arms a 4-second window and
        // shows a toast, and a second press inside that window exits.
        if (confirmedTime>0 || (percent==100 && mode==0)) {
            Vibrator.vibrate(30);
            Engine.setActiveScreen(ScreenSwitcher.ScreenType.MENU);
            confirmedTime = 0;
        } else
            {
            confirmedTime=4;
            // Toast must be shown on the UI thread, so it is posted rather than called from the
            // engine thread.
            Engine.postUIRunnable(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Engine.getContext(), Strings.confirm2,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Mastery score: each expression contributes its showscnt, clamped to 2, out of a possible 2.
     * Example: showscnt 2, 1, -2 gives my=1, all=6, so 16%. Negative counts pull the sum down, and
     * the total is then clamped to 0..all.
     */
    private int percent()
    {
        float my=0;
        float all=0;
        for (int i=0;i<expressions.size();i++)
        {
            if (expressions.get(i).showscnt>2)//для надежности
                expressions.get(i).showscnt=2;
            my+=expressions.get(i).showscnt;
            all+=2;
        }
        if (my<0) my=0;
        if (my>all) my=all;
        percent=(int)(my/all*100);
        return percent;
    }
    /**
     * Sums the stored answer times of all expressions and truncates to whole seconds.
     */
    private int time()
    {
        float time=0;
        for (int i=0;i<expressions.size();i++)
        {
            time+=expressions.get(i).time;
        }
        return (int) time;
    }
    /**
     * One drill item. result is the correct value, answer the last one typed (0 means none), and
     * time the seconds taken on the last confirmed answer.
     */
    private static class Expression
    {
        /**
         * Random sort key; mode1Sort() overwrites it with a value biased by showscnt.
         */
        float pos;
        int first;
        Operation operation;
        int second;
        int result;
        int answer;
        /**
         * Streak counter: a correct answer raises it by one up to 2; a wrong one sets it to -2, or
         * lowers it further if already negative (-2 becomes -3).
         */
        int showscnt;
        float time;
        public Expression()
        {
            pos= Random.nextFloat();
            answer=0;
            showscnt=0;
            time=0;
        }
        /**
         * Parses the seven ';'-separated fields written by getSave(), for example
         * "3;MUL;4;12;0;1;2.5"; pos is not stored and is drawn fresh.
         */
        public Expression(String text)
        {
            String[] r=text.split(";");
            pos= Random.nextFloat();
            first=Integer.parseInt(r[0]);
            operation=Operation.valueOf(r[1]);
            second=Integer.parseInt(r[2]);
            result=Integer.parseInt(r[3]);
            answer=Integer.parseInt(r[4]);
            showscnt=Integer.parseInt(r[5]);
            time=Float.parseFloat(r[6]);
        }
        @Override
        public String toString()
        {
            StringBuilder sb=new StringBuilder();
            sb.append(first);
            switch (operation)
            {

                case PLUS:
                    sb.append(" + ");
                    break;
                case MINUS:
                    sb.append(" - ");
                    break;
                case MUL:
                    sb.append(" * ");
                    break;
                case DIV:
                    sb.append(" : ");
                    break;
            }
            sb.append(second).append(" =");
            // A zero answer is left out, so an unanswered item prints as "3 * 4 =" and an answered
            // one as "3 * 4 = 12"; no generated result is 0.
            if (answer!=0)
                sb.append(" ").append(answer);
            return sb.toString();
        }
        /**
         * Field order must match the parsing constructor: first, operation name, second, result,
         * answer, showscnt, time.
         */
        public String getSave()
        {
            StringBuilder sb=new StringBuilder();
            sb.append(first).append(";");
            sb.append(operation).append(";");
            sb.append(second).append(";");
            sb.append(result).append(";");
            sb.append(answer).append(";");
            sb.append(showscnt).append(";");
            sb.append(time);
            return sb.toString();
        }
    }
    public enum Operation
    {
        PLUS,MINUS,
        MUL,DIV
    }
    /**
     * Builds the sprites, then restores or creates the expression list for the current mode, and
     * saves once so the files reflect the state at startup.
     */
    public TrainingScreen ( )
    {
        new Image(this, "bg32.png", Image.Sizing.SIZING_FILL, Image.Alignment.ALIGNMENT_RIGHT, Image.Alignment.ALIGNMENT_TOP);
        Texture tbtf = TextureMgr.getTexture("kb.png");
        Texture tbt = TextureMgr.getTexture("bt.png");
        Area abt = new Area(0, 0, 1, 1);
        // setView fetches groups by their position in childs (1 = keypad backdrop, 2 = buttons, 3
        // to 14 = key labels), so these creations must keep this order.
        final RGroup rbtf = new RGroup(this, tbtf, 1);
        new Sprite(rbtf, abt);
        final RGroup rbt = new RGroup(this, tbt, 12);
        int i;
        // Key i gets its own label group; onButtonTouch treats codes 0 to 9 as digits, 10 as clear
        // and 11 as confirm.
        for (i = 0; i < 12; i++) {
            final RGroup rgroup = new RGroup(this, 1);
            ButtonCharSprite ch = new ButtonCharSprite(rgroup);
            new ButtonSprite(rbt, abt, ch, this, i);
            rgroup.setRed(0);
            rgroup.setGreen(0);
            rgroup.setBlue(0.5f);
        }
        exp = new RGroup(this, 25);
        for (i = 0; i < 25; i++)
            new Sprite(exp);
        gtime = new RGroup(this, 12);
        for (i = 0; i < 12; i++)
            new Sprite(gtime);
        gtime.setRed(0);
        gtime.setGreen(0);
        gtime.setBlue(0.5f);
        gpercent = new RGroup(this, 32);
        for (i = 0; i < 32; i++)
            new Sprite(gpercent);
        gpercent.setRed(0);
        gpercent.setGreen(0);
        gpercent.setBlue(0.5f);
        gcomplexity = new RGroup(this, 6);
        for (i = 0; i < 6; i++)
            new Sprite(gcomplexity);
        gcomplexity.setRed(0);
        gcomplexity.setGreen(0);
        gcomplexity.setBlue(0.5f);
        res1 = new RGroup(this, 25);
        for (i = 0; i < 25; i++)
            new Sprite(res1);
        res1.setRed(0);
        res1.setGreen(0);
        res1.setBlue(0.5f);
        res2 = new RGroup(this, 25);
        for (i = 0; i < 25; i++)
            new Sprite(res2);
        res2.setRed(0);
        res2.setGreen(0);
        res2.setBlue(0.5f);
        res3 = new RGroup(this, 25);
        for (i = 0; i < 25; i++)
            new Sprite(res3);
        res3.setRed(0);
        res3.setGreen(0);
        res3.setBlue(0.5f);
        List<String> results;
        try
        {
            results = TextFile.readTextFile("menu state");
        } catch (FileNotFoundException ex)
        {
            results=new ArrayList<>();
            results.add("first");
            results.add("0");
            results.add("0");
        }
        String text=results.get(0);
        switch (text)
        {
            case "repeat":
                mode=1;
                break;
            default:
                mode=0;
                break;
        }
        complexity=Integer.parseInt(results.get(2));
        if (mode==0)
        {
            try
            {
                results = TextFile.readTextFile("test mul " + complexity + " curr");
            } catch (FileNotFoundException ex)
            {
                results = new ArrayList<>();
                results.add("start");
            }
            if ("continue".equals(results.get(0)))
            {
                iexp = Integer.parseInt(results.get(1));
                for (i = 2; i < results.size(); i++) {
                    expressions.add(new Expression(results.get(i)));
                }
                expression = expressions.get(iexp);
                percent = (int) ((float) iexp / expressions.size() * 100);
                time=0;
            } else
            {
                generate();
                // Sorting by descending random pos shuffles the generated list for a new test.
                Collections.sort(expressions, new Comparator<Expression>() {
                    @Override
                    public int compare(Expression o1, Expression o2) {
                        return o1.pos > o2.pos ? -1 : (o1.pos < o2.pos ? 1 : 0);
                    }
                });
                iexp = 0;
                expression = expressions.get(iexp);
                percent = 0;
                time=0;
            }
        }else
        {
            try
            {
                results=TextFile.readTextFile("repeat mul "+complexity);
            } catch (FileNotFoundException ex)
            {
                results=new ArrayList<>();
            }
            // An empty or missing repeat file falls back to a freshly generated set.
            if (results.size()==0)
                generate();
            else
            {
                for (i = 0; i < results.size(); i++)
                    expressions.add(new Expression(results.get(i)));
            }
            // Reorders the list and sets iexp to 0, which must happen before the current
            // expression is taken.
            mode1Sort();
            expression=expressions.get(iexp);
            // Clears the stored answer so the expression is shown without the previous attempt.
            expression.answer=0;
            time=0;
            percent();
        }
        save();
    }
    /**
     * For every i from 2 to complexity it adds i*i and i*i:i, then for each j from i+1 to 9 four
     * items: i*j, i*j:i, j*i and j*i:j. Complexity 2 gives 2 + 7*4 = 30 items; below 2 it adds
     * nothing.
     */
    private void generate() {
        for (int i=2;i<=complexity;i++) {
            Expression e = new Expression();
            expressions.add(e);
            e.first = i;
            e.second = i;
            e.operation = Operation.MUL;
            e.result = i * i;
            Expression e1 = new Expression();
            expressions.add(e1);
            e1.first = i * i;
            e1.second = i;
            e1.operation = Operation.DIV;
            e1.result = i;
            // j starts above i so each pair is produced once and the square is not repeated.
            for (int j = i + 1; j <= 9; j++) {
                Expression e2 = new Expression();
                expressions.add(e2);
                e2.first = i;
                e2.second = j;
                e2.operation = Operation.MUL;
                e2.result = i * j;
                Expression e3 = new Expression();
                expressions.add(e3);
                e3.first = i * j;
                e3.second = i;
                e3.operation = Operation.DIV;
                e3.result = j;
                Expression e4 = new Expression();
                expressions.add(e4);
                e4.first = j;
                e4.second = i;
                e4.operation = Operation.MUL;
                e4.result = j * i;
                Expression e5 = new Expression();
                expressions.add(e5);
                e5.first = j * i;
                e5.second = j;
                e5.operation = Operation.DIV;
                e5.result = i;
            }
        }
    }
    /**
     * Persists state after each change; the file set depends on mode and on whether the test is at
     * its start, middle or end.
     */
    private void save()
    {
        List<String> results=new ArrayList<>();
        if (mode==0)
        {
            // Both the start and the end of a pass are saved as "start", so the next visit begins
            // a new test.
            if (iexp==0 || iexp==expressions.size())
            {
                results.add("start");
            }else
            {
                results.add("continue");
            }
            results.add(""+iexp);
        }
        for (int i=0;i<expressions.size();i++)
        {
            results.add(expressions.get(i).getSave());
        }

        if (mode==0)
        {
            TextFile.createTextFile("test mul "+complexity+" curr",results);
            // Drops the status and index lines so only the serialized expressions remain for the
            // repeat file.
            results.remove(0);
            results.remove(0);
        }

        // && binds tighter than ||, so this writes the list when a test has just ended or on every
        // save in repeat mode; a finished test thus seeds repeat mode with its streak counts.
        if (mode==0 && iexp==expressions.size() || mode==1)
        {
            TextFile.createTextFile("repeat mul "+complexity,results);
        }
        if (mode==0)
        {
            try
            {
                // The history file keeps one result line per finished test; during an unfinished
                // test, its last line is the incomplete marker, added only once.
                results=TextFile.readTextFile("test mul "+complexity);
                if (results.size()==0) results.add(Strings.incomplete);
                else if (!Strings.incomplete.equals(results.get(results.size()-1)))
                    results.add(Strings.incomplete);
            } catch (FileNotFoundException ex)
            {
                results=new ArrayList<>();
                results.add(Strings.incomplete);
            }
            // At the start or end of a pass the marker is removed again, so the history only shows
            // it while a test is in progress.
            if (iexp==0 || iexp==expressions.size())//когда начали
            {
                results.remove(results.size()-1);
            }
            TextFile.createTextFile("test mul "+complexity, results);
        }else
        {
            // Repeat mode writes a statistics file instead: total time, counts of items with
            // streak 2, 1 and 0, the percent, and error counts.
            results=new ArrayList<>();
            float time=0;
            int error=0;
            int error2=0;
            int sh0=0;
            int sh1=0;
            int sh2=0;
            for (int i=0;i<expressions.size();i++)
            {
                Expression e=expressions.get(i);
                time+=e.time;
                if (e.showscnt==0) sh0++;
                else if (e.showscnt==1) sh1++;
                else if (e.showscnt==2) sh2++;
                else if (e.showscnt<0) error++;
                // error counts all negative streaks, while error2 counts only those of -2 or
                // below, so an item can add to both.
                if (e.showscnt<-1) error2++;
            }
            results.add(Strings.ansdur+" "+(int)time+" "+Strings.sec);
            results.add(Strings.sh2+" "+sh2);
            results.add(Strings.sh1+" "+sh1);
            results.add(Strings.sh0+" "+sh0);
            results.add(Strings.percent+" "+percent);
            results.add(Strings.err2+" "+error2);
            results.add(Strings.err+" "+error);
            TextFile.createTextFile("repeat mul "+complexity+" stat",results);
        }
    }
    /**
     * Orders the repeat list so weak items come first: pos is random in [0,1) minus 2*showscnt. A
     * streak of 2 lands in [-4,-3), 0 in [0,1) and -2 in [4,5), so randomness only mixes items
     * with equal streaks.
     */
    private void mode1Sort()
    {
        for (int i=0;i<expressions.size();i++)
        {
            expressions.get(i).pos=Random.nextFloat()-expressions.get(i).showscnt*2;
        }
        percent();
        // Once everything is mastered, the list is ordered by answer time, slowest first.
        if (percent==100)
        {
            Collections.sort(expressions, new Comparator<Expression>() {
                @Override
                public int compare(Expression o1, Expression o2) {
                    return o1.time > o2.time ? -1 : (o1.time < o2.time ? 1 : 0);
                }
            });
        }else
        {
            Collections.sort(expressions, new Comparator<Expression>() {
                @Override
                public int compare(Expression o1, Expression o2) {
                    return o1.pos > o2.pos ? -1 : (o1.pos < o2.pos ? 1 : 0);
                }
            });
        }
        // Restarts the cycle at the top of the new order.
        iexp=0;
    }
    @Override
    protected void setView(Engine.VBounds vBounds) {
        super.setView(vBounds);
        world = getWorldBounds();
        final RGroup rbt = (RGroup) childs.get(2);
        // The keypad is 4 columns of width 2w, with w one eighth of the width minus the 0.1
        // margin; setPosition takes half-extents. Column c is centred at x+2wc, so column 0 starts
        // at left+0.05 and column 3 ends at right-0.05. The "0" key spans columns 0 and 1, "C"
        // sits in column 2 of the bottom row, and "=" covers column 3 across all four rows (centre
        // y+3h, half-height 4h).
        float w = (world.width() - 0.1f) / 8;
        float h = w * 0.5f;
        float lh = h * 0.7f * 2;
        float x = world.left() + 0.05f + w;
        float y = world.bottom() + 0.05f + h;
        // Key labels are 1.4 times the half-height of a key; they are printed at the origin into
        // each key's own group.
        font.print((RGroup) childs.get(3), "0", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(4), "1", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(5), "2", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(6), "3", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(7), "4", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(8), "5", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(9), "6", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(10), "7", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(11), "8", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(12), "9", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(13), "C", lh, 0, 0, Font.Align.CENTER);
        font.print((RGroup) childs.get(14), "=", lh, 0, 0, Font.Align.CENTER);
        ((RGroup) childs.get(1)).getSprite(0).center(4 * w + 0.007f, 4 * h + 0.007f).move(3 * w + x, 3 * h + y);
        ((ButtonSprite) rbt.getSprite(0)).setPosition(2 * w, h, x + w, 2 * h * 0 + y);

        ((ButtonSprite) rbt.getSprite(1)).setPosition(w, h, 2 * w * 0 + x, 2 * h * 1 + y);
        ((ButtonSprite) rbt.getSprite(2)).setPosition(w, h, 2 * w * 1 + x, 2 * h * 1 + y);
        ((ButtonSprite) rbt.getSprite(3)).setPosition(w, h, 2 * w * 2 + x, 2 * h * 1 + y);

        ((ButtonSprite) rbt.getSprite(4)).setPosition(w, h, 2 * w * 0 + x, 2 * h * 2 + y);
        ((ButtonSprite) rbt.getSprite(5)).setPosition(w, h, 2 * w * 1 + x, 2 * h * 2 + y);
        ((ButtonSprite) rbt.getSprite(6)).setPosition(w, h, 2 * w * 2 + x, 2 * h * 2 + y);


        ((ButtonSprite) rbt.getSprite(7)).setPosition(w, h, 2 * w * 0 + x, 2 * h * 3 + y);
        ((ButtonSprite) rbt.getSprite(8)).setPosition(w, h, 2 * w * 1 + x, 2 * h * 3 + y);
        ((ButtonSprite) rbt.getSprite(9)).setPosition(w, h, 2 * w * 2 + x, 2 * h * 3 + y);


        ((ButtonSprite) rbt.getSprite(10)).setPosition(w, h, 2 * w * 2 + x, 2 * h * 0 + y);
        ((ButtonSprite) rbt.getSprite(11)).setPosition(w, 4 * h, 2 * w * 3 + x, 3 * h + y);
        font.print(gcomplexity,Strings.till+" "+complexity,0.15f,world.center.x,world.top()-0.1f, Font.Align.CENTER);
        // A finished test returns to the menu instead of laying out text, after clearing the
        // result and percent textures.
        if (percent==100 && mode==0)
        {
            res1.setTexture(null);
            res2.setTexture(null);
            res3.setTexture(null);
            gpercent.setTexture(null);
            Engine.setActiveScreen(ScreenSwitcher.ScreenType.MENU);
        }else
        {
            // If the view is rebuilt during an answer animation, it skips straight to the next
            // expression.
            if (animate) next();
            printexp();
            printpercent();
        }
    }
    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // The back-press window counts down even when the rest of the update is skipped.
        if (confirmedTime>0) confirmedTime-=deltaTime;
        if (percent==100 && mode==0) return;
        // Repeat-mode feedback: states 0 to 2 follow a wrong answer, and states 3 to 4 follow a
        // right one.
        if (animate)
        {
            stateTime += deltaTime;
            switch (animateState)
            {
                case 0:
                    // Wrong answer: within about 0.33 s the text turns from blue to red, and it
                    // stays red until 2 s have passed.
                    float c = 0.5f - stateTime * 3;
                    if (c < 0) c = 0;
                    exp.setBlue(c);
                    c = stateTime * 3;
                    if (c > 1) c = 1;
                    exp.setRed(c);
                    if (stateTime > 2) {
                        stateTime = 0;
                        animateState = 1;
                    }
                    break;
                // Fades the text out over about 0.33 s; after 1 s it prints the expression again
                // with the correct result filled in.
                case 1:
                    c = 1f - stateTime * 3;
                    if (c < 0) c = 0;
                    exp.setAlpha(c);
                    exp.setRed(c);
                    if (stateTime > 1) {
                        stateTime = 0;
                        animateState = 2;
                        exp.setRed(0);
                        exp.setGreen(0);
                        exp.setBlue(0.5f);
                        // Putting the result in answer makes toString() show the solution.
                        expression.answer = expression.result;
                        font.print(exp, expression.toString(), 0.3f,
                                world.center.x, world.bottom() + world.height() * 0.7f, Font.Align.CENTER);
                    }
                    break;
                // Blinks the solution: fade in until about 0.33 s, hold to 2 s, fade out by about
                // 2.33 s. Resetting at 2.5 s repeats this until a touch ends it.
                case 2:
                    if (stateTime < 0.5f) {
                        c = stateTime * 3;
                        if (c > 1) c = 1;
                    } else if (stateTime < 2) {
                        c = 1;
                    } else if (stateTime < 2.5f) {
                        c = 1 - (stateTime - 2) * 3;
                        if (c < 0) c = 0;
                    } else {
                        c = 0;
                        stateTime = 0;
                    }
                    exp.setAlpha(c);
                    break;
                // Right answer: the text fades to green over about 0.33 s, and after 1 s it moves
                // on.
                case 3:
                    c = stateTime * 3;
                    if (c > 1) c = 1;
                    exp.setGreen(c);
                    if (stateTime > 1) {
                        exp.setGreen(0);
                        stateTime = 0;
                        animateState = 4;
                    }
                    break;
                // next() clears animate, so this state runs once.
                case 4:
                    next();
                    printexp();
            }
        }else
        {
            // The timer only advances while waiting for input, so animation time is not counted.
            time += deltaTime;
            font.print(gtime, Integer.toString((int) time) + " " + Strings.sec, 0.15f,
                    world.right() - 0.15f, world.top() - 0.3f, Font.Align.RIGHT);
        }
    }
    private float stateTime;
    private int animateState;
    private boolean animate;
    /**
     * Prints progress in test mode and mastery in repeat mode; at 100% mastery it shows the total
     * of stored answer times instead.
     */
    private void printpercent()
    {
        if (mode==0) {
            // Example: 15 of 30 answered gives 50%.
            percent = (int) ((float) iexp / expressions.size() * 100);
            font.print(gpercent, Integer.toString(percent) + "%", 0.15f,
                    world.left() + 0.15f, world.top() - 0.3f, Font.Align.LEFT);
        }else
        {
            percent();
            if (percent==100)
            {
                font.print(gpercent, Strings.time+" "+time()+" "+Strings.sec, 0.15f,
                        world.left() + 0.15f, world.top() - 0.3f, Font.Align.LEFT);
            }else
            {
                font.print(gpercent, Integer.toString(percent) + "%", 0.15f,
                        world.left() + 0.15f, world.top() - 0.3f, Font.Align.LEFT);
            }
        }
    }
    /**
     * Resets the colour and opacity left by the animation before printing, so the text is visible
     * in blue.
     */
    private void printexp()
    {
        if (expression!=null)
        {
            exp.setAlpha(1);
            exp.setRed(0);
            exp.setGreen(0);
            exp.setBlue(0.5f);
            font.print(exp, expression.toString(), 0.3f,
                    world.center.x, world.bottom() + world.height() * 0.7f, Font.Align.CENTER);
        }
    }
    /**
     * Advances in repeat mode. When the end of the list or the 9th item is reached, mode1Sort()
     * reorders and restarts at 0, so each cycle covers at most the first 8 items.
     */
    private void next()
    {
        iexp++;
        if (iexp == expressions.size() || iexp > 7)
            mode1Sort();
        expression = expressions.get(iexp);
        expression.answer=0;
        animate = false;
    }
    /**
     * Ends a test: hides the timer and expression, counts answers equal to their result, prints
     * the totals, and appends "correct;incorrect;seconds" to the history file.
     */
    private void mode0Finished ()
    {
        gtime.setTexture(null);
        exp.setTexture(null);
        expression=null;
        int correct=0;
        int incorrect=0;
        float testtime=0;
        for (int i=0;i<expressions.size();i++)
        {
            // The loop reuses the expression field, so it ends up holding the last item.
            expression=expressions.get(i);
            if (expression.answer==expression.result)
            {
                correct++;
            }else incorrect++;
            testtime+=expression.time;
        }
        float top = world.bottom() + world.height() * 0.7f;
        font.print(res1,Strings.correct+" "+correct, 0.25f,
                world.center.x, top, Font.Align.CENTER);
        font.print(res2,Strings.incorrect+" "+incorrect, 0.25f,
                world.center.x, top - 0.25f, Font.Align.CENTER);
        font.print(res3,Strings.time+" "+(int)testtime+" "+Strings.sec, 0.25f,
                world.center.x, top - 0.5f, Font.Align.CENTER);
        List<String> results;
        try
        {
            results=TextFile.readTextFile("test mul "+complexity);
            // Removes the in-progress marker so the new result line replaces it.
            if (results.size()>0 && Strings.incomplete.equals(results.get(results.size()-1)))
               results.remove(results.size()-1);
        } catch (FileNotFoundException ex)
        {
            results=new ArrayList<>();
        }
        results.add(correct+";"+incorrect+";"+(int)testtime);
        TextFile.createTextFile("test mul "+complexity,results);
    }
    private int answer;
    /**
     * Handles the keypad. Digits build a number, 10 clears it, 11 confirms a non-zero number, and
     * any other code is ignored.
     */
    public void onButtonTouch(int code) {
        if (percent==100 && mode==0) return;
        if (animate) return;
        Vibrator.vibrate(30);
        boolean ok=false;
        if (code<=9) {
            // Keeps answers to two digits: with 12 typed, pressing 3 gives 123, which is rejected.
            if (answer*10+code<100) {
                answer=answer*10+code;
            }
        }else
            if (code==10)
            {
                answer=0;
            }else if (code==11)
            {
                // Confirming an empty (zero) answer does nothing, which is why toString() can
                // treat 0 as blank.
                if (answer!=0) {
                    ok = true;
                }
            }else return;
        if (ok) {
            expression.answer=answer;
            expression.time=time;
            // Updates the streak counter described at showscnt.
            if (expression.result!=answer)
            {
                if (expression.showscnt<0) expression.showscnt--;
                else expression.showscnt=-2;
            }else
                if (expression.showscnt<2) expression.showscnt++;
            answer=0;
            time=0;
            // Test mode moves on at once and finishes after the last item; no feedback animation
            // is shown.
            if (mode==0)
            {
                iexp++;
                if (iexp == expressions.size())
                {
                    mode0Finished();
                } else {
                    expression = expressions.get(iexp);
                    printexp();
                }
            }else
            {
                // Repeat mode starts the feedback animation, red (state 0) for a wrong answer and
                // green (state 3) for a right one; input is blocked until it ends.
                animate = true;
                stateTime = 0;
                if (expression.result!=expression.answer)
                {
                    animateState=0;
                }else
                {
                    animateState=3;
                }
            }
            // Progress is shown and saved after every confirmed answer, including the final one in
            // test mode.
            printpercent();
            save();
        }else {
            // An unconfirmed keypress only shows the partial answer.
            expression.answer=answer;
            printexp();
        }
    }
    @Override
    protected boolean onTouchDown(Vec2 touch, int pointerID) {
        // Touches are consumed but ignored once the test has finished.
        if (percent==100 && mode==0) return true;
        // A tap while the solution blinks dismisses it and shows the same expression blank, so the
        // user answers it again; next() is not called.
        if (animate && animateState==2)
        {
            expression.answer=0;
            animate = false;
            printexp();
        }
        return true;
    }
}
