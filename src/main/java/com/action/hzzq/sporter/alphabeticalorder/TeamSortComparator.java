/*
 * Orders teams by their sort letter string. "#" is placed before every other letter and "@" after
 * every other letter, and the rest compare as plain strings. Both arguments are cast to TeamsInfo.
 */
package com.action.hzzq.sporter.alphabeticalorder;

import com.action.hzzq.sporter.greendao.TeamsInfo;

import java.util.Comparator;

/**
 * 对球队的数据进行排序的比较器
 */
public class TeamSortComparator  implements Comparator{

    @Override
    public int compare(Object o1, Object o2) {


        return compareSortLetters((TeamsInfo)o1,(TeamsInfo)o2);
    }

    public int compareSortLetters(TeamsInfo o1,TeamsInfo o2){

        // Equal letters are checked first, so two "#" or two "@" entries compare as 0 instead of
        // reaching the branches below.
        if(o1.getSortLetters().equals(o2.getSortLetters())){
            return 0;
        }else if(o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")){
            return 1;
        }else if(o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")){
            return -1;
        }else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
