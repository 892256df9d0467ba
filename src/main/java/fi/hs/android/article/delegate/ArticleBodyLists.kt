package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper

/** A numbered list item of the body. */
class ArticleBodyListOrdered(wrapper: Wrapper) : ArticleBodyListDelegate.AbstractOrdered(wrapper)

/** A numbered list item of an advertorial's body. */
class ArticleBodyListOrderedAdvert(wrapper: Wrapper) : ArticleBodyListDelegate.AbstractOrdered(wrapper)

/** A bulleted list item of the body. */
class ArticleBodyListUnordered(wrapper: Wrapper) : ArticleBodyListDelegate.AbstractUnordered(wrapper)

/** A bulleted list item of an advertorial's body. */
class ArticleBodyListUnorderedAdvert(wrapper: Wrapper) : ArticleBodyListDelegate.AbstractUnordered(wrapper)
