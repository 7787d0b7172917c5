// Stand-in for the MultiTabMenu library's category model: what one tab of the menu stands for.
package io.github.iamvaliyev.multitabmenu.models

interface Category<T>
