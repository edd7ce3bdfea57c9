{"className":{"ProductList":"com.ui.visual.apply.ProductListNewActivity"},
 "parameters":{"ProductList":{"title":"title;0","flag":"ProductListNewFragment.FLAG;0"}},
 "values":{"ProductList":{}},
 "loginStatus":{"ProductList":"0"}}
