package com.jalvora.id_770933262200604040.modules.mQuiz;

import com.jalvora.id_770933262200604040.modules.MainFragment;

/**
 * A registered module type whose own screen is not part of this project. It opens as the base
 * module does: it reports its title and the open.
 */
public class MQuiz extends MainFragment {
}
