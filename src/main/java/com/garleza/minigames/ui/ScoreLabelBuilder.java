package com.garleza.minigames.ui;

import android.content.Context;

import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.R;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.ui.list.items.LabelBuilder;

/**
 * {@link LabelBuilder} implementation for scores to display.
 * 
 *
 */
public class ScoreLabelBuilder implements LabelBuilder {
	
	/**
	 * A switch to describe the position of the "your score" indicator.
	 */
	public enum YourScoreIndicatorPosition {
		Left, Right;
	}
	
	/**
	 * Default values for score rank display/read resources.
	 */
	protected int[] SCORE_RANK_DISPLAY_RESID = {
		R.string.garleza_minigames_highscores_score_rank1_display,
		R.string.garleza_minigames_highscores_score_rank2_display,
		R.string.garleza_minigames_highscores_score_rank3_display,
		R.string.garleza_minigames_highscores_score_rank4_display,
		R.string.garleza_minigames_highscores_score_rank5_display,
		R.string.garleza_minigames_highscores_score_rank6_display,
		R.string.garleza_minigames_highscores_score_rank7_display,
		R.string.garleza_minigames_highscores_score_rank8_display,
		R.string.garleza_minigames_highscores_score_rank9_display,
		R.string.garleza_minigames_highscores_score_rank10_display
	};
	protected int[] SCORE_RANK_READ_RESID = {
		R.string.garleza_minigames_highscores_score_rank1_read,
		R.string.garleza_minigames_highscores_score_rank2_read,
		R.string.garleza_minigames_highscores_score_rank3_read,
		R.string.garleza_minigames_highscores_score_rank4_read,
		R.string.garleza_minigames_highscores_score_rank5_read,
		R.string.garleza_minigames_highscores_score_rank6_read,
		R.string.garleza_minigames_highscores_score_rank7_read,
		R.string.garleza_minigames_highscores_score_rank8_read,
		R.string.garleza_minigames_highscores_score_rank9_read,
		R.string.garleza_minigames_highscores_score_rank10_read
	};
	
	/**
	 * The rank this score entry has in the context of view display.
	 */
	protected int rank = 0;
	
	/**
	 * The score to display (or read).
	 */
	protected MiniGamesScore score = null;
	
	/**
	 * The current score of the current game.
	 */
	protected MiniGamesScore currentScore = null;
	
	/**
	 * Where to place the indicator about user's score compared to others.
	 */
	protected YourScoreIndicatorPosition position = YourScoreIndicatorPosition.Right;
	
	
	/**
	 * Constructor with an explicit indicator position.
	 * @param rank The rank to associate to that score.
	 * @param score The {@link MiniGamesScore} displayed
	 * @param currentScore The {@link MiniGamesScore} of the current game, if any.
	 * @param position Where to place the indicator about user's score compared to others.
	 */
	public ScoreLabelBuilder(int rank, MiniGamesScore score, MiniGamesScore currentScore, YourScoreIndicatorPosition position) {
		this.rank = rank;
		this.score = score;
		this.currentScore = currentScore;
		this.position = position;
	}
	
	/**
	 * Constructor placing the indicator on the right.
	 * @param rank The rank we should associate to that score.
	 * @param score The {@link MiniGamesScore} displayed
	 * @param currentScore The {@link MiniGamesScore} of the current game, if any.
	 */
	public ScoreLabelBuilder(int rank, MiniGamesScore score, MiniGamesScore currentScore) {
		this(rank, score, currentScore, YourScoreIndicatorPosition.Right);
	}
	
	/* (non-Javadoc)
	 * @see com.garleza.ui.list.items.LabelBuilder#buildLabel(android.content.Context)
	 */
	@Override
	public GarlezaLabel buildLabel(Context context) {
		// Rank is zero-based; rank 0 shows as "1". This plain number stays only for ranks past the
		// resource tables, e.g. rank 12 shows "13".
		String rankLabelDisplayStr = (rank+1)+"";
		String rankLabelReadStr = rankLabelDisplayStr;
		// Negative ranks use the unknown-rank strings for both display and reading.
		if (rank < 0) {
			// A negative rank indicates that it is unknown (absent, out of range,...).
			rankLabelDisplayStr = context.getString(R.string.garleza_minigames_highscores_score_rank_unknown_display);
			rankLabelReadStr = context.getString(R.string.garleza_minigames_highscores_score_rank_unknown_read);
		} else {
			// Ranks 0 to 9 use their dedicated strings; display and read tables are checked
			// separately, so they may differ in length.
			if (rank>=0&&rank<SCORE_RANK_DISPLAY_RESID.length) rankLabelDisplayStr = context.getString(SCORE_RANK_DISPLAY_RESID[rank]);
			if (rank>=0&&rank<SCORE_RANK_READ_RESID.length) rankLabelReadStr = context.getString(SCORE_RANK_READ_RESID[rank]);
		}
		// Score must not be null here. Both labels share one template and differ only in the rank
		// text.
		String scoreLabelDisplay = context.getString(R.string.garleza_minigames_highscores_score_template, rankLabelDisplayStr, score.getScore());
		String scoreLabelRead = context.getString(R.string.garleza_minigames_highscores_score_template, rankLabelReadStr, score.getScore());
		// A null or empty nickname adds nothing; display uses a dash, speech a comma for a pause.
		if (score.getNickname()!=null&&!score.getNickname().isEmpty()) {
			scoreLabelDisplay += " - "+score.getNickname();
			scoreLabelRead += ", "+score.getNickname();
		}
		// A score that compares equal to the current game's score gets the "your score" marker.
		if (currentScore!=null&&score.compareTo(currentScore)==0) {
			// Append an extra indicator to underline the fact it's related to the current game.
			scoreLabelDisplay += " "+context.getString(R.string.list_item_selected_display);
			String yourScoreStr = context.getString(R.string.garleza_minigames_highscores_current_score_read);
			// Position must not be null when this branch is reached, since switching on null
			// throws.
			switch(position) {
			case Left:
				scoreLabelRead = yourScoreStr + ", " + scoreLabelRead;
				break;
			case Right:
				scoreLabelRead = scoreLabelRead + ", " + yourScoreStr;
				break;
			default:
				// intentional no-op.
				break;
			}
		}
		return new GarlezaLabel(scoreLabelDisplay, scoreLabelRead);
	}

}
